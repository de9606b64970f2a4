package com.minedex.mpaas.swagger.model;

/**
 * 文档服务器上传的应答: code为ok时message为访问地址
 */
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
