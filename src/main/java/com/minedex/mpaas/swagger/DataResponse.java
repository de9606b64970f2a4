/*
 * Response that carries a payload: ok() makes an empty one, and data() sets the payload and
 * returns the same object for chaining.
 */
package com.minedex.mpaas.swagger;

/**
 * 带数据的请求返回
 */
public class DataResponse extends ApiResponse {

    private Object data;

    public static DataResponse ok() {
        return new DataResponse();
    }

    public DataResponse data(Object data) {
        this.data = data;
        return this;
    }

    public Object getData() {
        return data;
    }
}
