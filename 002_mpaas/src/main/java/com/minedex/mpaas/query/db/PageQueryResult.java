package com.minedex.mpaas.query.db;

import java.util.List;

/**
 * 分页查询结果: 当前页数据与总记录数
 */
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
