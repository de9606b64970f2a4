/*
 * Unchecked wrapper for failures in this Markdown generator. Constructors that take a cause print
 * its stack trace when the exception is built, and the varargs form builds its message with
 * String.format.
 */
package com.minedex.mpaas.swagger.exception;

public class S2dException extends RuntimeException{
    public S2dException(Throwable cause) {
        super(cause);
        cause.printStackTrace();
    }
    public S2dException(Object owner,Throwable cause) {
        super(cause);
        cause.printStackTrace();
    }
    public S2dException(String message) {
        super(message);
    }

    public S2dException(String format, Object... params) {
        super(String.format(format,params));
    }
}
