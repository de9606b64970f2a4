/*
 * Wraps query result rows and finds the rows whose column value equals a given key. Column lookup
 * ignores case because every row also gets lowercased copies of its keys.
 */
package com.minedex.mpaas.query.link;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.query.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkResultSet {
	List<Map<String,Object>> resultSet;
	
	public LinkResultSet(List<Map<String,Object>> resultSet) {
		// Runs before the field is set, changing the caller's row maps in place.
		init(resultSet);
		this.resultSet = resultSet;
	}
	
	private void init(List<Map<String,Object>> resultSet) {
		if(resultSet == null) return ;
		for(Map<String,Object> row: resultSet) {
			List<String> names = new ArrayList<String>();
			for(String key : row.keySet()) {
				String lowerKey = key.toLowerCase();
				// A key such as "UserId" stays as it is and a copy is added under "userid".
				if (!lowerKey.equals(key)) {
					names.add(key);
				}
			}
			for(String name : names) {
				row.put(name.toLowerCase(), row.get(name));
			}
		}
	}
	
	public Map<String,Object> getRowByColumnFilter(String column,Object value){
		// A null value matches nothing and returns null, as does no matching row.
		if(value == null )return null;
		boolean oneResult = true;
		Map<String,Object> row = null;
		
		String columnName = column.toLowerCase();
		for(Map<String,Object> r: resultSet) {
			// Converts the cell to the value's class before comparing, so an Integer key can match
			// a Long cell.
			Object v2 = TypeUtil.convert(r.get(columnName),value.getClass()); 
			if(value.equals(v2)) {
				// The second match turns this false and later matches keep it false, so any
				// duplicate match throws.
				oneResult = row == null;
				row = r;
			}
		}
		if(!oneResult) throw new MpaasBusinessException("查询超过一条记录不能进行赋值");
		return row;
	}
	
	public Map<String,Object> getRowByRowid(Integer id){
		// Filters on the "_rowid" column.
		return getRowByColumnFilter("_rowid", id);
	}
	
	public List<Map<String,Object>> getRowsByColumnFilter(String column,Object value){
		// Returns an empty list when nothing matches, and null only for a null value.
		if(value == null )return null;
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		String columnName = column.toLowerCase();
		for(Map<String,Object> r: resultSet) {
			Object v2 = TypeUtil.convert(r.get(columnName),value.getClass()); 
			if(value.equals(v2)) {
				rows.add(r);
			}
		}
		return rows;
	}

	public Map<String, Object> getOneResult() {
		// An empty set gives null and more than one row throws.
		if(resultSet.size() == 0) return null;
		assertOneResult();
		return resultSet.get(0);
	}
	
	public List<Map<String, Object>> getResultList() {
		return resultSet;
	}
	
	public List<Map<String,Object>> getRowsByRowid(Integer id){
		return getRowsByColumnFilter("_rowid", id);
	}

	public Integer size() {
		return resultSet.size();
	}
	
	private void assertOneResult() {
		if(resultSet.size()>1) throw new MpaasBusinessException("查询超过一条记录不能进行赋值");
	}
}
