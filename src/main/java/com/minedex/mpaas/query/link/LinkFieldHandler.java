/*
 * Writes values from linked query rows into one field of a pojo. The constructor sorts the field
 * into three cases: a basic field set straight from a column, a nested bean field built from the
 * row, or a list field whose elements come from many rows. assignValue fills one item from one
 * row. assignListValue builds the whole list and hands each element to the caller's handlers. Each
 * nested object or element gets a fresh LinkHandler, so its own DataFrom fields load in turn.
 */
package com.minedex.mpaas.query.link;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.query.util.BeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.lang.reflect.ParameterizedType;

@SuppressWarnings("restriction")
class LinkFieldHandler {
	private PojoField bindField;
	private PojoField parent;
	private LinkDataType type;
	private String columnName;

	/**
	 * fieldName names a field inside the nested bean or list element type. When it is null, the
	 * whole nested object or list is bound; for a list field type then stays null, so assignValue
	 * writes nothing.
	 */
	public LinkFieldHandler(String columnName,String fieldName,PojoField field) {
		this.columnName = columnName;
		if(field.isBasicType()) {
			this.type = LinkDataType.BASIC;
			bindField = field;
		}else if(field.isObjectType()) {
			type = LinkDataType.BEAN;
			parent = field;
			if(fieldName != null) {
				bindField = PojoCache.get(parent.getField().getType()).findPojoField(fieldName);
			}
		}else if(field.isListType()) {
			parent = field;
			// The element class is the first generic argument, so the field must be declared with
			// a concrete parameter such as List<Foo>.
			Class clazz = (Class) ((ParameterizedType) parent.getField().getGenericType()).getActualTypeArguments()[0];
			if(fieldName != null) {
				bindField = PojoCache.get(clazz).findPojoField(fieldName);
				type = bindField.isBasicType() ?  LinkDataType.BASIC : LinkDataType.BEAN;
			}
		}
		// A nested field name that cannot be resolved fails at construction, not at assignment.
		if(bindField==null&&fieldName!=null) throw new MpaasRuntimeException("can not find field==>"+fieldName);
	}
	
	public void assignValue(Object item,Map<String,Object> row) {
		if(type == LinkDataType.BASIC) {
			Object value = row.get(columnName);
			bindField.setValue(item, value);
		}else if(type == LinkDataType.BEAN) {
			Object v = parent.getValue(item);
			// The nested bean is built from the whole row only the first time; later handlers with
			// the same parent reuse it.
			if(v == null) {
				v = BeanUtil.convertMap(row, parent.getField().getType());
				parent.setValue(item, v);
			}
			if(bindField != null)
				bindField.setValue(v, row.get(columnName));
			// Loads the nested bean's own linked fields, so link loading recurses down the object
			// graph.
			@SuppressWarnings("resource")
			LinkHandler handler = new LinkHandler();
			handler.loadLinkData( v);
		}
	}
	
	/**
	 * Replaces the parent list with a new one built from the rows; null handlers are skipped.
	 */
	public void assignListValue(Object bindItem,List<Map<String, Object>> rows,List<LinkFieldHandler> fieldHandlers) {
		List items = new ArrayList();
		Class type = (Class)((ParameterizedType) parent.getField().getGenericType())
						.getActualTypeArguments()[0];
		for (Map<String, Object> item : rows) {
			Object eo = BeanUtil.convertMap(item, type);
			for(LinkFieldHandler fieldHandler:fieldHandlers) {
				if(fieldHandler == null) continue;
				fieldHandler.assignValue(eo, item);
			}
			@SuppressWarnings("resource")
			LinkHandler handler = new LinkHandler();
			handler.loadLinkData( eo);
			items.add(eo);
		}
		parent.setValue(bindItem, items);
	}
	
	public PojoField getParent() {
		return parent;
	}
}
