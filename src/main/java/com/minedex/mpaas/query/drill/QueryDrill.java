/*
 * Fills link fields after a query. For each loaded object it reads the link's from-field, queries
 * the linked type where the to-field equals that value, and stores the rows back on the object. A
 * List field gets all the rows, and any other field gets the first row.
 */
package com.minedex.mpaas.query.drill;

import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.annotation.Link;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class QueryDrill extends Driller {

    public QueryDrill(MpaasQuery query, PojoMeta meta, Collection data) {
        super(query, meta, data);
    }

    public QueryDrill(MpaasQuery query, PojoMeta meta, Object data) {
        super(query, meta, data);
    }

    @Override
    public void drill() {
        List<PojoField> fields = getLinkField();
        for (PojoField f : fields) {
            Link link = f.getLink();
            for (Object item : data) {
                drill(f, link, item);
            }
        }
    }

    private void drill(PojoField field, Link link, Object item) {
        //1. 从内存中复制数据
        Object value = meta.findPojoField(link.from()).getValue(item);
        if (value == null)
            return;
        //2. 开始正式查询
        List rows = query.clone().eq(link.to(), value).doQuery(getType(field));
        // With no matching rows, the field keeps its current value.
        if (rows == null || rows.size() == 0)
            return;
        //3. 如果是集合类型
        if (isCollectionType(field)) {
            field.setValue(item, rows);
        }
        //4. 如果不是集合，则直接取第一个值
        else {
            field.setValue(item, rows.get(0));
        }

    }


    private Class getType(PojoField field) {
        Class clazz = field.getField().getType();
        if (clazz == List.class) {
            Type t =  field.getField().getGenericType();
            if (t instanceof ParameterizedType) {
                // For List<X> the element type X is queried, while a raw List stays List.class.
                clazz = (Class)((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return clazz;
    }

    private boolean isCollectionType(PojoField field) {
        Class clazz = field.getField().getType();
        // Only a field declared exactly as List counts here, so any other collection type takes
        // only the first row.
        if (clazz == List.class)
            return true;
        return false;
    }
}
