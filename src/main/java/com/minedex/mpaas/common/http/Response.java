/*
 * Response body type with a factory for a plain response, a factory for an error response and a
 * chaining data setter.
 */
package com.minedex.mpaas.common.http;

import com.minedex.mpaas.swagger.DataResponse;
import com.minedex.mpaas.swagger.ResponseCode;

/**
 * 接口返回的统一结构: code, message, data
 */
public class Response extends DataResponse {

    public static Response ok() {
        return new Response();
    }

    public static Response error(String message) {
        Response r = new Response();
        r.setCode(ResponseCode.error);
        r.setMessage(message);
        return r;
    }

    /**
     * Overridden only to narrow the return type, so Response.ok().data(x) is still a Response.
     */
    @Override
    public Response data(Object data) {
        super.data(data);
        return this;
    }
}
