/*
 * Groups LinkFieldHandlers by the result column they read. Several handlers can share one column,
 * and maps can be combined or regrouped by the parent field each handler fills.
 */
package com.minedex.mpaas.query.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkMap {
	//多个属性填写同一个列名（column）时，产生1：N对应，所以需要成list ,同时储存映射字段(javaField)与列(column)的关系。
	private Map<String,List<LinkFieldHandler>> columnMap ;
	
	public LinkMap() {
		columnMap = new HashMap<String, List<LinkFieldHandler>>();
	}
	
	/**
	 * Appends, so the same handler added twice is stored twice.
	 */
	public void addColumnMap(String columnName,LinkFieldHandler handler) {
		List<LinkFieldHandler> handlers = columnMap.get(columnName);
		if(handlers == null) handlers = new ArrayList<LinkFieldHandler>();
		handlers.add(handler);
		columnMap.put(columnName, handlers);
	}
	
	/**
	 * A key mapped to null, possible after putAll, counts as absent.
	 */
	public boolean containsKey(String key) {
		return columnMap.get(key) != null;
	}
	
	public List<LinkFieldHandler> getAllHandlers() {
		List<LinkFieldHandler> hs = new ArrayList<LinkFieldHandler>();
		for (String k:columnMap.keySet()) {
			hs.addAll(columnMap.get(k));
		}
		return hs;
	}
	
	public Set<String> getAllColumnNames() {
		// Returns the live key set, so removing from it changes this map.
		return columnMap.keySet();
	}
	
	/**
	 * Keys that already exist get the source handlers appended. New keys reuse the source's list
	 * object, so later additions to either map show in both.
	 */
	public void putAll(LinkMap m) {
		Map<String,List<LinkFieldHandler>> ms = m.columnMap;
		for (String k:ms.keySet()) {
			List<LinkFieldHandler> srcHandlers = ms.get(k);
			List<LinkFieldHandler> dstHandlers = columnMap.get(k);
			if(dstHandlers != null) {
				if(srcHandlers != null) dstHandlers.addAll(srcHandlers);
				continue;
			}
			columnMap.put(k, srcHandlers);
		}		
	}
	
	/**
	 * 按field进行分组
	 */
	public Map<String, List<LinkFieldHandler>> groupByField() {
		// Example: handlers for columns "a" and "b" with parent field "dept" end up in one list
		// under "dept". Handlers without a parent, such as top-level basic fields, are left out.
		Map<String, List<LinkFieldHandler>> handlers = new HashMap<String, List<LinkFieldHandler>>();
		for (String k : columnMap.keySet()) {
			List<LinkFieldHandler> v = columnMap.get(k);
			if(v == null||v.size()==0||(v.size()==1&&v.get(0) == null)) continue;
			for(LinkFieldHandler f:v) {
				if(f==null||f.getParent()==null) continue;
				String name = f.getParent().getFieldName();
				List<LinkFieldHandler> v1 = handlers.get(name);
				if(v1 == null) v1 = new ArrayList<LinkFieldHandler>();
				v1.add(f);
				handlers.put(name, v1);
			}
		}
		return handlers;
	}

}
