/*
 * Two response states, ok and error, each storing its name.
 */
package com.minedex.mpaas.swagger;

public enum ResponseCode {
    
	ok("ok"),
    error("error");
	
	private String code;

	ResponseCode(String code) {
		this.code = code;
	}

}
