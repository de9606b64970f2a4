/*
 * Single-method hook that receives the QueryInfo and a result and returns an ExecuteResult, which
 * may be the same object or a different one.
 */
package com.minedex.mpaas.query.plugin;

import com.minedex.mpaas.query.executor.ExecuteResult;
import com.minedex.mpaas.query.model.QueryInfo;

/**
 * 查询插件, 由使用方通过MpaasQuery的构造传入; 执行前可改写QueryInfo, 在结果的queryInfo中返回
 */
public interface Plugin {
    ExecuteResult execute(QueryInfo queryInfo, ExecuteResult result);
}
