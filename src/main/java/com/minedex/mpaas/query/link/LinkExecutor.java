package com.minedex.mpaas.query.link;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.MpaasQueryFactory;
import com.minedex.mpaas.query.util.ContextWrapper;
import com.minedex.mpaas.query.util.MpaasQueryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkExecutor {
	
	private MpaasQueryFactory queryFactory = ContextWrapper.getMpaasQueryFactory();

	/**
	 * Matches each column=#field pair in the where text. Group 1 is the column and group 2 is the
	 * token after '#', e.g. "dept_id=#{deptId}" gives "dept_id" and "{deptId}".
	 */
	private final static String FILTER_REX = "(\\w+)=#([^\\s]+)";
	private static Pattern PT_FILTER_COLUMN = Pattern.compile(FILTER_REX, Pattern.DOTALL)	;
	
	private String table;
	private String where;
	private LinkMap maps = new LinkMap();
	//起批次作用
	private List<NameValue> variables = new ArrayList<NameValue>();
	//每行在批次中的序号，没有过滤值的行为null
	private List<Integer> rowids = new ArrayList<Integer>();
	private Object bindItem;
	private Class bindClazz;
	private LinkDataType bindType;
	private LinkDataType fieldType;
	private String executeSQL;
	private Boolean selectAll = false;
	private boolean simple = true;
	private List<WhereClause> whereColumns = new ArrayList<WhereClause>();
	
	public static LinkExecutor build(PojoField field,String column,String table,String where) {
		LinkExecutor info = new LinkExecutor();
		info.setTable(table);
		info.setWhere(where);
		info.addField(field, column);
		return info;
	}
	
	/**
	 *	执行查询。如果bind内容为空，或者过滤条件为空则不执行。
	 */
	public void execute() {
		// Nothing runs for a null bind or an empty list.
		if(!validate()) return;
		boolean bok = isListBind() ? buildListExecute() : buildItemExecute();
		if(!bok) return ;
		MpaasQuery mq = queryFactory.buildQuery().sql(executeSQL);
		for (NameValue item : variables) {
			mq.setOriginVar(item.getName(), item.getValue());
		}
		assignValueByType(new LinkResultSet(mq.doQuery()));		
	}	
	
	private boolean validate() {
		if(bindItem == null) return false;
		if(bindType == LinkDataType.LIST && ((List) bindItem).size() == 0) return false;
		return true;
	}
	
	private boolean buildItemExecute() {
		PojoMeta meta = PojoCache.get(bindClazz);
		executeSQL = sql();
		for (WhereClause c : whereColumns) {
			PojoField f = meta.findPojoField(c.getField());
			if(f == null) throw new MpaasRuntimeException("无法找到查询字段:"+c.getField());
			Object value = f.getValue(bindItem);
			// A bean is skipped when any filter value is null or an empty string. List rows are
			// skipped only on null.
			if(value == null|| (value instanceof String &&((String)value).length() == 0)) return false;
			variables.add(new NameValue(c.getField(), value));
		}
		return true;
	}
	
	private boolean buildListExecute() {
		for (WhereClause c : whereColumns) {
			// Filter columns get a null handler so they land in the select list. Simple mode
			// matches result rows on them, and null handlers are skipped when assigning.
			if (!maps.containsKey(c.getColumn()))
				maps.addColumnMap(c.getColumn(), null);
		}
		PojoMeta meta = PojoCache.get(bindClazz);
		Collection items = (Collection) bindItem;
		int effectiveSize = 0;
		for (Object item : items) {
			boolean bok = true;
			List<NameValue> nvs = new ArrayList<NameValue>();
			for (WhereClause c : whereColumns) {
				PojoField f = meta.findPojoField(c.getField());
				if(f == null) throw new MpaasRuntimeException("无法找到查询字段:"+c.getField());
				Object v = f.getValue(item);
				if(v == null) {
					bok = false;
					break;
				}
				nvs.add(new NameValue(c.getField(), v));
			}
			if (bok) {
				effectiveSize++;
				for (NameValue nv : nvs) {
					// The suffix is the 1-based count of usable rows, e.g. deptId1, deptId2,
					// matching the placeholders batchSql(effectiveSize) writes. Skipped rows take
					// no number.
					nv.setName(nv.getName() + effectiveSize);
				}
				variables.addAll(nvs);
			}
			// One entry per bound item in list order, so assignment can look rows up by position.
			rowids.add(bok ? effectiveSize : null);
		}
		if (effectiveSize == 0)
			return false;
		executeSQL = batchSql(effectiveSize);
		return true;
	}
	
	/**
	 *	根据返回类型赋值
	 */
	private void assignValueByType(LinkResultSet resultSet) {
		if (fieldType == LinkDataType.LIST) {
			assignObjectValues(resultSet);
		} else {
			assignObjectValue(resultSet);
		}
	}
	
	/**
	 *	如果是列表批次，根据原数据的bean进行批量赋值。整体的思路是根据过滤字段获取数据后赋值。
	 */
	private void assignObjectValues(LinkResultSet resultSet) {
		if(isListBind()) {
			List rows = (List) bindItem;
			PojoMeta meta = PojoCache.get(bindClazz);
			for (int i=0;i<rows.size();i++) {
				Object item = rows.get(i);
				List<Map<String, Object>> resultList = null;
				if(simple) {
					WhereClause cm = whereColumns.get(0);
					Object v = meta.findPojoField(cm.getField()).getValue(item);					
					if(v == null) continue;
					resultList = resultSet.getRowsByColumnFilter(cm.getColumn(), v);
				}else {
					// rowids holds null for rows whose filter value was null.
					resultList = resultSet.getRowsByRowid(rowids.get(i));
				}
				assignOneItemValues(item,resultList);
			}
		}else {
			assignOneItemValues(bindItem,resultSet.getResultList());			
		}		
	}
	
	/**
	 * 赋值单个非列表对象
	 */
	private void assignObjectValue(LinkResultSet resultSet) {
		if(isListBind()) {
			List rows =(List) bindItem;
			// The list is non-empty here because validate rejects empty lists.
			PojoMeta meta = PojoCache.get(rows.get(0).getClass() );
			
			for (int i=0;i<rows.size();i++) {
				Object item = rows.get(i);
				Map<String,Object> row = null;
				if(simple) {
					WhereClause cm = whereColumns.get(0);
					Object v = meta.findPojoField(cm.getField()).getValue(item);					
					if(v == null) continue;
					row = resultSet.getRowByColumnFilter(cm.getColumn(), v);				
				}else {
					row = resultSet.getRowByRowid(rowids.get(i));
				}
				assignOneItemValue(item,row);
			}
		}else {
			assignOneItemValue(bindItem,resultSet.getOneResult());			
		}
	}
	
	//赋值一个对象
	private void assignOneItemValue(Object item,Map<String,Object> row) {
		if(row == null) return;
		for(LinkFieldHandler fieldHandler: this.maps.getAllHandlers()) {
			if(fieldHandler == null) continue;
			fieldHandler.assignValue(item,row);
		}
	}
	
	/**
	 * 为一个bean的集合属性赋值。首先个bind的item的类进行复制,字段类型为集合，所以需要为集合赋值。
	 * 如果子类中又有外链数据，递归处理。
	 */
	@SuppressWarnings("unchecked")
	private void assignOneItemValues(Object item,List<Map<String, Object>> rows) {
		if(rows == null||rows.size()==0) return ;
		Map<String, List<LinkFieldHandler>> fields = maps.groupByField();
		for (String c : fields.keySet()) {
			List<LinkFieldHandler> fs = fields.get(c);
			if (fs == null || fs.size() == 0)
				continue;
			fs.get(0).assignListValue(item, rows, fs);
		}
	}
	
	public void addField(PojoField field,String column) {
		LinkDataType t = field.isListType() ? LinkDataType.LIST : LinkDataType.BEAN;
		if(fieldType == null) fieldType = t;
		// List-typed and non-list fields can never share one executor.
		if( t != fieldType) throw new MpaasRuntimeException("list and non list can not be in the same query");
		
		// An empty column on a non-basic field selects t.*. The random key keeps this handler from
		// colliding with a real column name.
		if(MpaasUtil.strEmpty(column) && !field.isBasicType()) {
			selectAll = true;
			maps.addColumnMap(UUID.randomUUID().toString(),new LinkFieldHandler(null, null, field));
			return ;
		}
		
		// The spec is lowercased and split on commas. Each part is "javaField=dbColumn" or one
		// name used for both, e.g. "Name=user_name,age" maps name to user_name and age to age.
		String[] ss = column.toLowerCase().split(",");
		for (String s : ss) {
			String[] s1 = s.split("=");
			String javaField = null;
			String dbColumn = null;
			if(s1.length == 1) {
				dbColumn = s1[0].trim();
				javaField = dbColumn;
			}else {
				javaField = s1[0].trim();
				dbColumn = s1[1].trim();
			}
			
			if(field.isCamel()) dbColumn = MpaasQueryUtil.camelConvert(dbColumn);
			maps.addColumnMap(dbColumn, new LinkFieldHandler(dbColumn, javaField, field) );
		}
	}
	
	/**
	 * 类型相同且是在同一个对象里，进行合并
	 */
	public void merge(LinkExecutor lk) {
		LinkMap ms = lk.getMaps();
		if(lk.fieldType != fieldType) throw new MpaasRuntimeException("list and non list can not be in the same query==>"+bindClazz);
		// Once either side selects all columns, the merged query does too.
		if(!selectAll) selectAll = lk.selectAll;
		maps.putAll(ms);
	}
	
	private LinkMap getMaps() {
		return maps;
	}
	
	public String key() {
		// LinkHandler merges executors whose keys are equal.
		return table+"."+where+"."+fieldType;
	}
	
	public String sql() {
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		if(selectAll) {
			sql.append("t.*");
		}else {
			boolean flag = false;
			for (String f : maps.getAllColumnNames()) {
				if(flag) sql.append(",");
				sql.append("t.");
				sql.append(f);
				flag = true;
			}			
		}
		sql.append(" from ");
		sql.append(table);
		sql.append(" t");
		sql.append(" where ");
		// Turns #{name} into #name so the batch rewrites deal with one placeholder form.
		sql.append(where.replaceAll("#\\{(\\w+)}", "#$1"));
		return sql.toString();
	}
	
	private String batchSql(int cnt) {
		if(simple)return simpleBatchSql(cnt);
		return complexBatchSql(cnt);
	}
	
	private String simpleBatchSql(int cnt) {
		StringBuffer buf = new StringBuffer();
		buf.append(" in(");
		for (int i = 0; i < cnt; i++) {
			if(i>0) buf.append(",");
			buf.append("#");
			buf.append(whereColumns.get(0).getField());
			buf.append(i+1);
		}
		buf.append(")");
		// Replaces "=#token" with an IN list, e.g. "dept_id=#deptId" with cnt 2 becomes "dept_id
		// in(#deptId1,#deptId2)".
		return sql().replaceAll("=#\\s*[^\\s]+", buf.toString());
	}
	
	private String complexBatchSql(int cnt) {
		String sql = sql();
		StringBuffer union = new StringBuffer();
		for (int i = 1; i <= cnt; i++) {
			// Each branch carries its row number as _rowid so results map back per row. For cnt 2:
			// "(select 1 as _rowid, ... #f1)union all(select 2 as _rowid, ... #f2)".
			String s = sql.replaceAll("select","select "+i+" as _rowid,");
			for (WhereClause c : whereColumns) {
				s = s.replaceAll("#" + c.getField(), "#" + c.getField() + i);
			}
			if (i > 1) {
				union.append("union all");
			}
			union.append("(");
			union.append(s);
			union.append(")");
		}
		return union.toString();
	}
	
	public LinkExecutor setTable(String table) {
		this.table = table;
		return this;
	}

	public LinkExecutor setWhere(String where) {
		this.where = where;
		// True when the where holds at most one '#': both indexes are -1 with none and equal with
		// one. One placeholder gives an IN list; more give a union of per-row selects.
		simple = where.indexOf("#") == where.lastIndexOf("#");  
		Matcher m = PT_FILTER_COLUMN.matcher(where);
		while(m.find()) {
			String f = m.group(2);
			// Braces around the field name are stripped, so "{deptId}" is stored as "deptId".
			if(f.startsWith("{")) {
				f = f.replaceAll("\\{", "");
				f = f.replaceAll("}", "");
			}
			this.whereColumns.add(new WhereClause(m.group(1),f));
		}
		return this;
	}
	
	public LinkExecutor bind(Object bindItem) {
		this.bindItem = bindItem;
		this.bindType = (this.bindItem == null || !(this.bindItem instanceof List) ) ? LinkDataType.BEAN : LinkDataType.LIST;
		if(isListBind()) {
			// An empty list leaves bindClazz null. validate stops execution before it is used.
			this.bindClazz = ((List) this.bindItem).isEmpty() ? null : ((List) this.bindItem).get(0).getClass();
		}else if(this.bindItem != null) {
			this.bindClazz = this.bindItem.getClass();
		}
		return this;
	}
	
	private boolean isListBind() {
		return bindType == LinkDataType.LIST;
	}

	public LinkDataType getFieldType() {
		return fieldType;
	}
}
