/*
 * Fills lookup-annotated fields on a list of objects. For each field with a Lookup, it reads the
 * source field named by pojoField on every item, gets the cached table for that lookup and writes
 * the mapped value into the annotated field. All handlers share one static LovCache, created on
 * first use.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.query.annotation.Lookup;
import com.minedex.mpaas.query.db.DatabaseAdapter;

import java.util.List;

public class LovHandler <T>{
	
	private PojoMeta meta;
	private List<T> data;
	private static LovCache cache;
	
	private DatabaseAdapter adapter;
	
	public LovHandler(PojoMeta meta, List<T> data,DatabaseAdapter adapter) {
		this.meta = meta;
		this.data = data;
		this.adapter = adapter;
	}
	
	public List<T> handle(){
		// Returns the input unchanged when there is nothing to resolve.
		if (meta == null || !meta.haveLookupField() || data == null || data.size() == 0) {
			return data;
		}
		List<PojoField> fields = meta.getPojoFields();
		LovCache cache = lovCache();
		for (PojoField f : fields) {
			Lookup lookup = f.getLookup();
			if (lookup != null) {
				// One parameter is reused across items; only its value changes per item.
				LovCacheParameter p = new LovCacheParameter();
				p.setAdapter(adapter);
				p.setPojoMeta(meta);
				for (T t : data) {
					PojoField f1 = meta.findPojoField(lookup.pojoField());
					if (f1 == null) {
						throw new MpaasRuntimeException("field " + lookup.pojoField() + " not found");
					}
					p.setValue(f1.getValue(t));
					// A null source value or an unmapped key leaves the target field untouched.
					if (p.getValue() != null) {
						LovCacheData cacheData = cache.getLovCacheData(lookup, p);
						// String.valueOf matches the string keys built in evaluate; an Integer 7
						// becomes "7".
						Object v = cacheData.get(String.valueOf(p.getValue()));
						if (v != null) {
							f.setValue(t, v);
						}
					}
				}
			}
		}
		return data;
	}

	public static LovCache lovCache(){
		if (cache == null) {
			cache = new LovCache();
		}
		return cache;
	}
}
