/*
 * Executor whose execute ignores its QueryInfo argument and returns null.
 */
package com.minedex.mpaas.query.executor;

import com.minedex.mpaas.query.model.QueryInfo;

public class DeleteExecutor implements DQMLExecutor {
    @Override
    public ExecuteResult execute(QueryInfo queryInfo) {
        return null;
    }
}
