package com.minedex.mpaas.query.executor;

import com.minedex.mpaas.query.model.QueryInfo;

/**
 * The DQMLExecutor used for update statements.
 */
public class UpdateExecutor implements DQMLExecutor {
    @Override
    public ExecuteResult execute(QueryInfo queryInfo) {
        return null;
    }
}
