/*
 * Base class for MongoDB documents, exposing an ObjectId key marked as the row id.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.query.annotation.RowID;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.bson.types.ObjectId;

/**
 * MongoDB文档的基类, id即_id, 插入时由MongodbDialect生成
 */
public class MongodbPojo {
    /**
     * Written to JSON through ObjectIdSerializer instead of Jackson's default handling of
     * ObjectId.
     */
    @RowID
    @JsonSerialize(using = ObjectIdSerializer.class)
    private ObjectId id;

    public ObjectId getId() {
        return id;
    }

    public void setId(ObjectId id) {
        this.id = id;
    }
}
