/*
 * Dialect hooks that do nothing for MongoDB. Clauses produce the NONE type, page queries return
 * the SQL text unchanged because the adapter does its own skip and limit, and each key is a new
 * ObjectId supplied as a value.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.ClauseSQL;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.db.RowIDInfo;
import com.minedex.mpaas.query.db.key.KeyValue;

import org.bson.types.ObjectId;
import org.springframework.stereotype.Component;

@Component("NOSQL_DIALECT")
public class MongodbDialect implements Dialect {
    @Override
    public ClauseSQL handleClause(Clause clause) {
        ClauseSQL cl = new ClauseSQL();
        cl.setType(ClauseSQL.NONE);
        return cl;
    }

    @Override
    public String buildPageQuery(String sql, Integer page, Integer pageSize) {
        return sql;
    }

    @Override
    public KeyValue generateKey(String tableName, String column, RowIDInfo rowID) {
        // The key is generated on the client; the table, column and rowID arguments do not affect
        // it.
        KeyValue kv = new KeyValue();
        kv.setStyle("VALUE");
        kv.setValue(new ObjectId());
        return kv;
    }


}
