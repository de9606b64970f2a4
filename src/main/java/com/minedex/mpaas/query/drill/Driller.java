/*
 * Base for link drills: it holds a query, the pojo's meta and the loaded objects, and it gathers
 * the fields that carry a link so that a subclass can follow them in drill().
 */
package com.minedex.mpaas.query.drill;

import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.MpaasQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class Driller {

    //Pojo对应的Meta
    protected PojoMeta meta;
    //Service执行的原始对象
    protected Collection data;
    //原始的Query对象
    protected MpaasQuery query;

    public Driller(MpaasQuery query, PojoMeta meta, Collection data){
        // With no meta, no link or no data, the fields stay null, so getLinkField returns an empty
        // list and a subclass's drill does nothing.
        if(meta == null || !meta.haveLink() || data == null || data.size() == 0)
            return;
        this.query = query.clone();
        this.meta = meta;
        this.data = data;
    }

    public Driller(MpaasQuery query, PojoMeta meta, Object data){
        // A single object is wrapped as a one-element list.
        this(query, meta, Arrays.asList(data));
    }

    protected List<PojoField> getLinkField(){
        if(meta == null)
            return Collections.EMPTY_LIST;
        List<PojoField> result = new ArrayList<>();
        List<PojoField> fields = meta.getPojoFields();
        for (PojoField f: fields) {
            if(f.getLink() == null)
                continue;
            result.add(f);
        }
        return result;
    }

    public abstract void drill();

}
