/*
 * Base for POJOs that expose an encrypted row id. rowId is a Java-only column, filled lazily by
 * encryptRowId from the first @RowID-annotated field whose getter succeeds. The static id method
 * turns a row id back into the key value, and pojoId returns whatever rowId currently holds.
 */
package com.minedex.mpaas.query.model;

import com.minedex.mpaas.query.annotation.Column;
import com.minedex.mpaas.query.annotation.ColumnType;
import com.minedex.mpaas.query.annotation.RowID;
import com.minedex.mpaas.query.util.MpaasQueryUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Pojo基类,具有主键的固定配置和一些常用的基础方法
 * 如需使用主键功能，请继承此类
 *
 */
public abstract class MpaasBasePojo implements BasePojo {
	

    /**
     * 行ID
     */
	@Column(type=ColumnType.JAVA)
	private String rowId;


	public String getRowId() {
		return rowId;
	}

	public void setRowId(String value) {
		this.rowId = value;
	}

    /**
     * 加密主键,有@RowID注解的字段将被加密作为rowId返回
     */
	public String encryptRowId(String secret) {
		Class clazz=this.getClass();
		// Encryption happens only while rowId is null; once set, the existing value is returned
		// unchanged.
		if (rowId==null) {
			// getDeclaredFields sees only the concrete class, so @RowID fields in superclasses are
			// not considered.
			Field[] fields=clazz.getDeclaredFields();
			for (Field f:fields) {
				if (f.getAnnotation(RowID.class)!=null) {
					String name=f.getName();
					Method m;
					try{
						// The getter name is derived from the field name, e.g. field orderNo gives
						// getOrderNo. If the getter is missing or fails, the error is printed and
						// the loop moves on to the next annotated field.
						m=clazz.getMethod("get"+name.substring(0, 1).toUpperCase()+name.substring(1));
						Object value=m.invoke(this);
						this.setRowId(MpaasQueryUtil.encryptRowId(value, secret));
						break;
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rowId;
	}

    /**
     * 解密rowId得到主键值
     */
	public static String id(String value,String secret) {
		return MpaasQueryUtil.decryptRowId(value,secret);

	}
	
	@Override
	public Object pojoId() {
		return this.getRowId();
	}

}
