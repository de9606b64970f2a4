/*
 * Database adapter that serves the query layer's QueryInfo requests against MongoDB instead of
 * SQL. Filters come from TypeHandler.convert2Bsons, which builds BSON from the QueryInfo; the sql
 * text is used only by executeQueryAsList when it gets no QueryInfo. A query runs find or distinct
 * with projection, paging and sorting, copies the cursor into a list, turns _id values into
 * strings for Map results and then resolves lookups; a query tagged count returns a single total
 * instead. Updates and deletes target one document by rowId, or many documents by filter, and
 * refuse to run without a filter.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.log.messages.MessageKeys;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.DefaultDatabaseAdapter;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.db.StorageDatasource;
import com.minedex.mpaas.query.lookup.LookupHandler;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.model.RowValue;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("NOSQL_ADAPTER")
public class MongodbAdapter extends DefaultDatabaseAdapter {


    /**
     * Injected by Spring, or replaced later through dataSource; copies made by createInstance
     * start with no database.
     */
    @Autowired(required = false)
    private MongoDatabase mongo;
    @Autowired(required = false)
    private SWordLogger logger;


    /**
     * T is the document class for the collection, for example Map or a POJO class.
     */
    @Override
    public <T> List<T> executeQuery(QueryInfo queryInfo, String sql, List<Parameter> params, Class<T> result) {

        //1.判断是计算个数
        if ("count".equalsIgnoreCase(queryInfo.getTag())) {
            // The returned list holds one Long total, cast to T.
            return count(queryInfo, result);
        }
        String col = queryInfo.getTable();
        //mongodb使用了BSON代替SQL
        TypeHandler handler = new TypeHandler(queryInfo);
        // Null when the QueryInfo has no conditions; find then reads every document.
        Bson bson = handler.convert2Bsons();
        logger.debug("bson===>%s", bson);

        MongoCollection<T> cols = mongo.getCollection(col, result);

        MongoIterable<T> mit = null;

        // Setting a distinct field switches the query to distinct values, which are always read as
        // String whatever T is.
        if(queryInfo.getDistinct() == null){
            mit  = find(cols, queryInfo, bson, result);
        }else {
            mit = distinct(cols, queryInfo, bson, result);
        }

        // 返回遍历器
        MongoCursor<T> docs = mit.iterator();

        // The whole cursor is read into memory; only paging limits how large this list gets.
        List<T> v = new ArrayList<>();
        while (docs.hasNext()) {
            v.add(docs.next());
        }
  
        // _id规范化
        if (Map.class == result) {
            // Applies only when the result type is exactly Map.class; each row's ObjectId under
            // _id becomes its hex string.
            v = this.clearObjectId(v);
        }
        // lookup处理
        if (result != null && !"java.lang.Long".equals(result.getName()) && !"lookup".equals(queryInfo.getTag())) {
            v = lookupHandle(queryInfo, v);
        }

        return v;

    }


    /**
     * Changes each row in place and returns the same list; for example, {_id: ObjectId, name: x}
     * becomes {_id: "hex", name: x}. Every row must hold an ObjectId under _id.
     */
    private <T> List<T> clearObjectId(List<T> data) {
        for (T t : data) {
            ObjectId id = (ObjectId) ((Map) t).get("_id");
            ((Map) t).put("_id", id.toString());
        }
        return data;
    }

    /**
     * Builds the FindIterable lazily; nothing is sent to the server until the caller iterates over
     * it.
     */
    private <T>  MongoIterable find(MongoCollection cols, QueryInfo queryInfo, Bson bson, T result ){
        // 创建查询
        FindIterable<T> fnd = null;
        if (bson != null) {
            fnd = cols.find(bson);
        } else {
            fnd = cols.find();
        }
        //处理查询的字段
        Set<String> selectFields = queryInfo.getSelectFields();
        // A null or empty selection keeps all fields. Otherwise only the named fields come back,
        // plus _id, which MongoDB includes by default.
        if (selectFields != null && selectFields.size() > 0) {
            fnd = fnd.projection(Projections.include(selectFields.toArray(new String[0])));
        }
        //分页程序处理
        Integer page = queryInfo.getPage();
        Integer pageSize = queryInfo.getPageSize();
        // Pages start at 1: page 3 with pageSize 20 skips 40 documents and returns at most 20.
        // pageSize must not be null when page is set, or unboxing throws.
        if (page != null) {
            fnd.skip((page - 1) * pageSize).limit(pageSize);
        }
        // 排序操作
        if (queryInfo.getOrderby() != null && queryInfo.getOrderby().size() > 0) {
            List<Bson> bs = new ArrayList<>();
            for (Parameter p : queryInfo.getOrderby()) {
                // Any value other than "asc" (compared ignoring case), including null, sorts
                // descending; the order of the orderby entries sets sort priority.
                if ("asc".equalsIgnoreCase((String) p.getValue())) {
                    bs.add(Sorts.ascending(p.getName()));
                } else {
                    bs.add(Sorts.descending(p.getName()));
                }
            }
            fnd.sort(Sorts.orderBy(bs));
        }

        return fnd;
    }

    private <T> MongoIterable distinct(MongoCollection cols, QueryInfo queryInfo, Bson bson, T result ){
        // Returns the distinct values of one field among the documents that match bson.
        return cols.distinct(queryInfo.getDistinct(),String.class).filter(bson);
    }

    /**
     * Counts with the same filter a find would use; 42 matches gives the list [42L].
     */
    private <T> List<T> count(QueryInfo queryInfo, Class<T> result) {
        String col = queryInfo.getTable();

        TypeHandler handler = new TypeHandler(queryInfo);
        Bson bson = handler.convert2Bsons();
        MongoCollection cols = mongo.getCollection(col);

        List<T> counts = new ArrayList<>();
        Long total = 0L;
        if (bson != null) {
            total = cols.countDocuments(bson);
        } else {
            total = cols.countDocuments();
        }
        counts.add((T) total);
        return counts;


    }

    @Override
    public List<Map<String, Object>> executeQueryAsList(QueryInfo queryInfo, String sql, List<Parameter> params) {
        // With no QueryInfo, SimpleSqlHandler parses the SQL text and its parameters into one.
        if (queryInfo == null) {
            SimpleSqlHandler sqlHandler = new SimpleSqlHandler(sql, params);
            queryInfo = sqlHandler.buildQueryInfo();
        }

        List<Map> rs = executeQuery(queryInfo, null, null, Map.class);
        List<Map<String, Object>> mm = new ArrayList<>();
        // Each raw Map row is copied into a new HashMap whose keys are cast to String.
        for (Map m : rs) {
            Map<String, Object> row = new HashMap<>();
            for (Object key : m.keySet()) {
                row.put((String) key, m.get(key));
            }
            mm.add(row);
        }
        return mm;
    }


    @Override
    public int executeDelete(QueryInfo queryInfo, String sql, List<Parameter> params) {
        String col = queryInfo.getTable();
        String rowId = queryInfo.getRowId();

        DeleteResult rs = null;

        // A rowId deletes at most one document. The ObjectId constructor throws if the id is not a
        // valid ObjectId string.
        if (rowId != null) {
            rs = mongo.getCollection(col).deleteOne(Filters.eq("_id", new ObjectId(rowId)));
        } else {
            TypeHandler handler = new TypeHandler(queryInfo);
            Bson bson = handler.convert2Bsons();
            if (bson == null) {
                // 禁止无条件修改表，容易出现因程序用户表的无意操作引起的表数据异常
                throw MpaasRuntimeException.fromCode(MessageKeys.DELETE_NO_WHERE);
            }
            rs = mongo.getCollection(col).deleteMany(bson);
        }

        // The long count is narrowed to int.
        return Long.valueOf(rs.getDeletedCount()).intValue();
    }

    @Override
    public int executeUpdate(QueryInfo queryInfo, String sql, List<Parameter> params) {
        String col = queryInfo.getTable();
        String rowId = queryInfo.getRowId();
        Object pojo = queryInfo.getPojo();

        UpdateResult rs = null;

        if (rowId != null) {
            // RowData is flattened into a plain field-to-value map before $set.
            if (pojo instanceof RowData) {
                rs = mongo.getCollection(col, queryInfo.getPojoClazz())
                        .updateOne(Filters.eq("_id", new ObjectId(rowId)), new Document("$set", getRowData((RowData) pojo)));
            } else {
                List<Clause> updateFields = queryInfo.getUpdateField();
                if (updateFields != null && updateFields.size() > 0) {
                    // For a partial update, the Clause list replaces the pojo with a
                    // field-to-value Map and sets the pojo class to Map; a full update keeps the
                    // bound pojo. Either way, queryInfo itself is changed.
                    if (!queryInfo.isFullUpdate()) {
                        Map<String, Object> p = new HashMap<>();
                        for (Clause c : updateFields) {
                            p.put(c.getField(), c.getValue());
                        }
                        queryInfo.setPojo(p);
                        queryInfo.setPojoClazz(Map.class);
                    }
                }
                if (queryInfo.getPojoClazz() != null) {
                    rs = mongo.getCollection(col, queryInfo.getPojoClazz())
                            .updateOne(Filters.eq("_id", new ObjectId(rowId)), new Document("$set", queryInfo.getPojo()));
                } else {
                    // With no pojo class, the collection uses the driver's default Document class.
                    rs = mongo.getCollection(col).updateOne(Filters.eq("_id", new ObjectId(rowId)), new Document("$set", queryInfo.getPojo()));
                }

            }
        } else {
            TypeHandler handler = new TypeHandler(queryInfo);
            Bson bson = handler.convert2Bsons();
            if (bson == null) {
                // 禁止无条件修改表，容易出现因程序用户表的无意操作引起的表数据异常
                throw MpaasRuntimeException.fromCode(MessageKeys.UPDATE_NO_WHERE);
            }

            if (pojo instanceof RowData) {
                rs = mongo.getCollection(col, queryInfo.getPojoClazz())
                        .updateMany(bson, new Document("$set", getRowData((RowData) pojo)));
            } else {
                List<Clause> updateFields = queryInfo.getUpdateField();
                // Unlike the single-row branch, this one builds the Clause map whatever
                // isFullUpdate says, and it leaves pojoClazz unchanged.
                if (updateFields != null && updateFields.size() > 0) {
                    Map<String, Object> p = new HashMap<>();
                    for (Clause c : updateFields) {
                        p.put(c.getField(), c.getValue());
                    }
                    queryInfo.setPojo(p);
                }
                if (queryInfo.getPojoClazz() != null) {
                    rs = mongo.getCollection(col, queryInfo.getPojoClazz())
                            .updateMany(bson, new Document("$set", queryInfo.getPojo()));
                } else {
                    rs = mongo.getCollection(col).updateMany(bson, new Document("$set", queryInfo.getPojo()));
                }

            }
        }
        return Long.valueOf(rs.getModifiedCount()).intValue();
    }

    @Override
    public Object executeInsert(QueryInfo queryInfo, String sql, List<Parameter> params, String... keyColumns) {
        String col = queryInfo.getTable();
        Object pojo = queryInfo.getPojo();
        if (pojo instanceof RowData) {
            mongo.getCollection(col, Map.class).insertOne(getRowData((RowData) pojo));
        } else {
            mongo.getCollection(col, queryInfo.getPojoClazz()).insertOne(pojo);
        }
        // Only a MongodbPojo gives back its id; any other insert returns null.
        if (pojo instanceof MongodbPojo) {
            return ((MongodbPojo) pojo).getId();
        } else {
            return null;
        }
    }

    @Override
    public void dataSource(StorageDatasource dataSource) {
        // Replaces the injected database with the one held by the StorageDatasource; the cast
        // throws if it holds some other type.
        mongo = (MongoDatabase) dataSource.getDatasource();
    }

    /**
     * Fluent setter that createInstance uses to wire a copy outside Spring.
     */
    public DatabaseAdapter logger(SWordLogger logger) {
        this.logger = logger;
        return this;
    }

    private Map getRowData(RowData data) {
        Map result = new HashMap();
        Map<String, RowValue> rv = data.getRow();
        for (String key : rv.keySet()) {
            result.put(key, rv.get(key).getValue());
        }
        return result;
    }

    @Override
    public Boolean isSqlDatabase() {
        return false;
    }

    public MongodbAdapter config(MpaasQueryConfig config) {
        this.config = config;
        return this;
    }

    @Override
    public DatabaseAdapter createInstance(MpaasQueryConfig config, SWordLogger logger) {
        // The new adapter has no MongoDatabase until dataSource is called on it.
        return new MongodbAdapter().config(config).logger(logger);
    }

    /**
     * LookupHandler works on the rows in place, using the query's pojo metadata and adapter; the
     * same list is returned.
     */
    private <T> List<T> lookupHandle(QueryInfo info, List<T> data) {
        LookupHandler handler = new LookupHandler(info.getPojoMeta(), data, info.getDbAdapter());
        handler.execute();
        return data;
    }
}
