/*
 * Unchecked exception whose message the exception handler sends back to clients with HTTP status
 * 200.
 */
package com.minedex.mpaas.common.exception;

public class MpaasBusinessException extends RuntimeException {

    public MpaasBusinessException(String msg) {
        super(msg);
    }

}
