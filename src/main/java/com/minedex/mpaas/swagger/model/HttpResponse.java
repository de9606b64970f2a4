/*
 * Holds a status code and message from a remote answer; isOk compares the code to the exact
 * lowercase text ok, so OK or a null code counts as failure.
 */
package com.minedex.mpaas.swagger.model;

public class HttpResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public boolean isOk() {
        return "ok".equals(code);
    }
}
