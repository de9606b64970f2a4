/*
 * Serializable response envelope holding a status code, message and request id. The code starts as
 * ok, the id is created on first read, and error() builds a failing response in one call.
 */
package com.minedex.mpaas.swagger;

import java.io.Serializable;
import java.util.UUID;

public class ApiResponse implements Serializable {

	private ResponseCode code = ResponseCode.ok;
	private String message;
	private String requestid;
	
	public ApiResponse(ResponseCode code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public ApiResponse() {
		super();
	}

	public ResponseCode getCode() {
		return code;
	}

	public void setCode(ResponseCode code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Makes a 32-character hex id from a random UUID with the dashes removed, so later calls
	 * return the same id unless setRequestid replaces it.
	 */
	public String getRequestid() {
		if (requestid == null) {
			requestid = UUID.randomUUID().toString().replaceAll("-", "");
		}
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
	}

	public static ApiResponse error(String message) {
		return new ApiResponse(ResponseCode.error, message);
	}
	
}
