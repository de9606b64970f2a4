/*
 * Spring MVC advice that turns exceptions thrown by controllers into error responses built with
 * Response.error. An MpaasRuntimeException gives status 500 with the configured human message; in
 * DEV run mode it gives the exception message instead, or the throwable detail when that message
 * is empty. An MpaasBusinessException always gives status 200 with its own message. Any other
 * exception gives 500 with the human message, or with the throwable detail in DEV. Every handler
 * prints the stack trace first.
 */
package com.minedex.mpaas.common.exception;

import com.minedex.mpaas.common.http.Response;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Service异常管理器
 */
@ControllerAdvice
public class MpaasExceptionHandler extends ResponseEntityExceptionHandler {

    /**
     * Supplies runMode and humanMessage, which are read on every handled exception.
     */
    @Autowired
    private MpaasQueryConfig config;
    public static final String DEV = "DEV";
    public static final String PROD = "PROD";



    //自定义异常处理
    @ExceptionHandler(value = {MpaasRuntimeException.class})
    protected ResponseEntity<Object> handleRuntimeException(RuntimeException ex, WebRequest request) {
        ex.printStackTrace();
        String msg = config.humanMessage;
        // The mode is compared ignoring case, so a run mode of "dev" also sends internal details
        // to the client.
        if (DEV.equalsIgnoreCase(config.runMode)) {
            if(MpaasUtil.strEmpty(ex.getMessage())) {
                msg = MpaasUtil.getThrowableDetail(ex);
            } else {
                msg = ex.getMessage();
            }
        }
        return handleExceptionInternal(ex, Response.error(msg), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR, request);
    }

    @ExceptionHandler(value = {MpaasBusinessException.class})
    protected ResponseEntity<Object> handleBusinessException(RuntimeException ex, WebRequest request) {
        ex.printStackTrace();
        // Only this handler answers with 200, so the Response body is the only sign of the
        // business error.
        return handleExceptionInternal(ex, Response.error(ex.getMessage()), new HttpHeaders(), HttpStatus.OK, request);
    }

    /**
     * Catch-all for exception types that no more specific handler matches; Spring picks the
     * closest matching exception type.
     */
    @ExceptionHandler(value = { Exception.class })
    protected ResponseEntity<Object> handleOtherException(Exception ex, WebRequest request) {
        ex.printStackTrace();
        String msg = config.humanMessage;
        if (DEV.equalsIgnoreCase(config.runMode)) {
            msg = MpaasUtil.getThrowableDetail(ex);
        }
        return handleExceptionInternal(ex, Response.error(msg), new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR, request);
    }
}
