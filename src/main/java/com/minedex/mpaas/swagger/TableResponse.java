/*
 * Builds a list-style API response that holds a page of rows plus a total count, on top of the
 * code and message from ApiResponse.
 */
package com.minedex.mpaas.swagger;

import java.util.List;

/**
 *
 * list类型的请求返回
 *
 */
public class TableResponse<T> extends ApiResponse {

    private Integer total;
    private List<T> table;

    public TableResponse() {

    }

    public TableResponse(ResponseCode code, String message) {
        super(code,message);
    }

    public static TableResponse ok() {
        return new TableResponse();
    }

    /**
     * Returns a DataResponse, not a TableResponse.
     */
    public static <T> DataResponse ok(T t) {
        return DataResponse.ok().data(t);
    }

    /**
     * Sets total to the row count only while total is still null. So setTotal(120) followed by
     * table(twentyRows) keeps 120. A null list throws NullPointerException when total is unset.
     */
    public TableResponse table(List<T> table) {
        if (total == null){
            this.total = table.size();
        }
        this.table = table;
        return this;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<T> getTable() {
        return table;
    }

    public void setTable(List<T> table) {
        this.table = table;
    }

    /**
     * Builds a failure response with ResponseCode.error and the given message.
     */
    public static TableResponse error(String message) {
        return new TableResponse(ResponseCode.error, message);
    }

}
