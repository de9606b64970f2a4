/*
 * Fills the DataFrom-annotated join fields of an object, or of a list of objects, by grouping them
 * into link executors and running each one. loadLinkData first derives a default where template
 * for each table from the join fields. It then builds an executor per field, merges executors that
 * share a key, binds the data and executes them.
 */
package com.minedex.mpaas.query.link;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.annotation.DataFrom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkHandler {

    /**
     * Executors keyed by LinkExecutor.key, created by init.
     */
    private  Map<String, LinkExecutor> links;


    /**
     * Maps a lower-cased table name to the where template shared by all fields that name that
     * table.
     */
    private Map<String, String> tableWhere;

    /**
     * Set after the first init, so later calls reuse the maps built then.
     */
    private boolean initialized = false;


    public static LinkHandler build() {
        return new LinkHandler();
    }

    public void loadLinkData(Object data){

        Class bindClazz = data.getClass();
        Object bindItem = data;

        if(data instanceof List){
            if(((List)data).size() == 0){
                return ;
            }

            // A one-element list is unwrapped, so the executors run the single-object query
            // instead of a batch.
            if(((List)data).size() == 1){
                bindItem = ((List)data).get(0);
            }
            bindClazz = ((List)data).get(0).getClass();
        }

        PojoMeta meta = PojoCache.get(bindClazz);

        if(!meta.haveJoin()){
            return ;
        }

        List<PojoField> fields = meta.getJoinFields();
        init(fields);

        for(PojoField f : fields){
            DataFrom df  = f.getDataFrom();
            if(df == null){
                continue;
            }

            LinkExecutor lk = buildLinkInfo(f);
            LinkExecutor lk1 = links.get(lk.key());
            // A field that shares an existing executor's key adds its handlers to that executor
            // and is not queried on its own.
            if(lk1 != null && lk1.getFieldType()  == lk.getFieldType()){
                lk1.merge(lk);
                continue;
            }

            lk.bind(bindItem);
            links.put(lk.key(),lk);

        }

        for(String s : links.keySet()){
            links.get(s).execute();
        }
    }


    private void init(List<PojoField>  fields) {
        if(initialized) {
            return;
        }
        links = new HashMap<>();
        tableWhere = new HashMap<>();

        // Tables whose fields declare different where templates. These tables get no default.
        Set<String> conflicts = new HashSet<>();

        for (PojoField field :  fields) {
            DataFrom df = field.getDataFrom();
            String table = MpaasUtil.strEmpty(df.table()) ? null : df.table();
            if (table == null) {
                // A field must name either a table or an eo class; eo left at Object.class means
                // neither.
                if (df.eo() == Object.class) {
                    throw new MpaasRuntimeException("DataFrom Must Special eo or table :" + field.getFieldName());
                }
                table = PojoCache.get(df.eo()).getTableName();
            }

            table = table.toLowerCase();

            String where = df.where();

            if (MpaasUtil.strEmpty(where)) {
                continue;
            }

            where = where.trim();
            String w = tableWhere.get(table);
            // Example: two fields on orders with where id=#oid keep that default. A third field on
            // orders with code=#c removes it, and the table stays in conflicts, so fields there
            // without their own where fail in buildLinkInfo.
            if (w == null && !conflicts.contains(table)) {
                tableWhere.put(table, where);
            } else if (w != null && w.equals(where)) {
                continue;
            } else {
                conflicts.add(table);
                tableWhere.remove(table);
            }
        }
        initialized = true;
    }


    private LinkExecutor buildLinkInfo(PojoField field) {
        DataFrom df = field.getDataFrom();
        LinkExecutor lk = null;
        if (df != null) {
            String column = df.column();
            String where = df.where();

            String table = tableName(df);

            // A basic field with no column spec reads its own column name.
            if (MpaasUtil.strEmpty(column) && field.isBasicType()) {
                column = field.getColumnName();
            }
            // A field with no where uses its table's shared template from init.
            if (MpaasUtil.strEmpty(where)) {
                where = tableWhere.get(table);
            }

            if (MpaasUtil.strEmpty(where)) {
                throw new MpaasRuntimeException("field %s Datafrom where is not specialed", field.getFieldName());
            }

            lk = LinkExecutor.build(field, column, table, where);

        }
        return lk;
    }


    /**
     * Returns the lower-cased table name, taken from table or else from the eo class. It returns
     * null when neither is given.
     */
    private String tableName(DataFrom df) {

        String table = MpaasUtil.strEmpty(df.table()) ? null : df.table();
        if (table == null && df.eo() != Object.class) {
            table = PojoCache.get(df.eo()).getTableName();
        }

        if (table != null) {
            table = table.toLowerCase();
        }

        return table;
    }


}
