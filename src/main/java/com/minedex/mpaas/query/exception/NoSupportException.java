/*
 * Unchecked exception type that adds nothing beyond RuntimeException.
 */
package com.minedex.mpaas.query.exception;

public class NoSupportException extends RuntimeException{
}
