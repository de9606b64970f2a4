package com.minedex.mpaas.query.drill;

import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.annotation.Link;

import java.util.Collection;
import java.util.List;

public class InsertDrill extends Driller {


    public InsertDrill(MpaasQuery query, PojoMeta meta, Collection data) {
        super(query, meta, data);
    }

    public InsertDrill(MpaasQuery query, PojoMeta meta, Object data) {
        super(query, meta, data);
    }

    @Override
    public void drill() {
        List<PojoField> fields = getLinkField();
        for (PojoField f : fields) {
            Link link = f.getLink();
            for (Object o: data) {

            }
        }
    }
}
