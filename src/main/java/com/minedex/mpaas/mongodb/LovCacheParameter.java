/*
 * Carries the inputs for one cache lookup: the adapter used to query, the pojo metadata, a policy
 * string ("HIT" narrows the query) and the value to resolve. getFieldValue and getValue read the
 * same field.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.db.DatabaseAdapter;

public class LovCacheParameter {
	private DatabaseAdapter adapter;
	private PojoMeta pojoMeta;
	private String policy;
	private Object value;
	public DatabaseAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(DatabaseAdapter adapter) {
		this.adapter = adapter;
	}
	public PojoMeta getPojoMeta() {
		return pojoMeta;
	}
	public void setPojoMeta(PojoMeta pojoMeta) {
		this.pojoMeta = pojoMeta;
	}
	public Object getFieldValue() {
		return value;
	}
	public String getPolicy() {
		return policy;
	}
	public void setPolicy(String policy) {
		this.policy = policy;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	
}
