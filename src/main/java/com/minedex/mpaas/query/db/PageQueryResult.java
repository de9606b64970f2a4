/*
 * One page of rows together with a total count; both start null, and count is a boxed Long.
 */
package com.minedex.mpaas.query.db;

import java.util.List;

public class PageQueryResult<T> {
    private List<T> result;
    private Long count;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
