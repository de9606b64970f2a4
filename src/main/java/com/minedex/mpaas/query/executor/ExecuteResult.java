/*
 * Result container passed between executors and plugins. It can carry a free-form data object, a
 * list of rows, a paged result and the QueryInfo that produced them. The fields are independent
 * and any of them may be null, so each reader has to null-check the one it needs.
 */
package com.minedex.mpaas.query.executor;

import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.List;

/**
 * 执行器与插件的结果
 */
public class ExecuteResult<T> {
    private Object data;
    private List<T> table;
    private PageQueryResult<T> pageQueryResult;
    private QueryInfo queryInfo;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<T> getTable() {
        return table;
    }

    public void setTable(List<T> table) {
        this.table = table;
    }

    public PageQueryResult<T> getPageQueryResult() {
        return pageQueryResult;
    }

    public void setPageQueryResult(PageQueryResult<T> pageQueryResult) {
        this.pageQueryResult = pageQueryResult;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(QueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }
}
