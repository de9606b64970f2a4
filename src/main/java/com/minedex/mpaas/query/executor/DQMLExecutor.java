/*
 * Contract shared by the executors: each takes a QueryInfo and returns an ExecuteResult.
 */
package com.minedex.mpaas.query.executor;

import com.minedex.mpaas.query.model.QueryInfo;

public interface DQMLExecutor {
    public ExecuteResult execute(QueryInfo queryInfo);
}
