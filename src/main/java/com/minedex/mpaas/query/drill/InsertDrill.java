/*
 * Inserts the linked child objects of each parent. Each child gets the parent's from-field value
 * in its to-field and is then inserted through a fresh clone of the query.
 */
package com.minedex.mpaas.query.drill;

import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.MpaasQuery;
import com.minedex.mpaas.query.annotation.Link;

import java.util.Arrays;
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
                //子对象的to字段取父对象from字段的值，再插入
                Object value = meta.findPojoField(link.from()).getValue(o);
                Object children = f.getValue(o);
                // A parent with no key value or no children is skipped rather than treated as an
                // error.
                if (value == null || children == null)
                    continue;
                // A single child is wrapped in a list. For example, with a link from id to
                // parentId, a parent with id 7 sets each child's parentId to 7.
                for (Object child : children instanceof Collection ? (Collection) children : Arrays.asList(children)) {
                    PojoCache.get(child.getClass()).findPojoField(link.to()).setValue(child, value);
                    query.clone().doInsert(child);
                }
            }
        }
    }
}
