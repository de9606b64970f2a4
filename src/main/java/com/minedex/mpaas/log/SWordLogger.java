/*
 * Spring component that writes messages through java.util.logging and sets its threshold from the
 * mpaas.logging.level and mpaas.mode properties. Plain messages are formatted with String.format
 * and sent to the SWordLogger logger. Exception codes are looked up in the Messages resource
 * bundle and sent at SEVERE to a second, separately named logger. Each call resets the logger and
 * handler levels and records a class and method name taken from the current stack. In DEV mode a
 * console handler is attached once per logger, and two flags on this instance record whether that
 * has been done.
 */
package com.minedex.mpaas.log;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;

import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SWordLogger {

    public static final String LOGGER_NAME = "SWordLogger";
    public static final String LOGGER_RB_NAME = "SWordLoggerResource";

    /**
     * Loaded once per class; ResourceBundle picks a locale variant such as Messages_zh_CN from the
     * default locale and falls back to Messages.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.minedex.mpaas.log.messages.Messages");

    private String logLevel;
    private Level javaLogLevel;
    private String mode;
    /**
     * These flags stop DEV mode from adding a new ConsoleHandler on every call; they belong to
     * this instance, while the loggers are shared by name.
     */
    private boolean isLogHandlerAdded = false;
    private boolean isExceptionLogHandlerAdded = false;

    @Autowired
    public SWordLogger(@Value("${mpaas.logging.level:INFO}")String logLevel, @Value("${mpaas.mode:PROD}")String mode) {
        this.logLevel = logLevel;
        this.mode = mode;
        // DEV mode overrides the configured level with FINER. Otherwise the name is matched
        // ignoring case, and ALL and DEBUG both map to FINER; for example "debug" gives FINER.
        if ("DEV".equalsIgnoreCase(mode)) {
            javaLogLevel = Level.FINER;
        } else {
            if ("INFO".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.INFO;
            } else if ("OFF".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.OFF;
            } else if ("SEVERE".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.SEVERE;
            } else if ("WARNING".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.WARNING;
            } else if ("FINE".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.FINE;
            } else if ("ALL".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.FINER;
            } else if ("DEBUG".equalsIgnoreCase(logLevel)) {
                javaLogLevel = Level.FINER;
            } else {
                // An unknown name such as "TRACE" throws here, so the bean cannot be created.
                throw new MpaasRuntimeException("invalid log level:"+logLevel);
            }
        }

    }

    public void error(String format, Object ... params) {
        doLog(Level.SEVERE, format, params);
    }

    public void warn(String format, Object ... params) {
        doLog(Level.WARNING, format, params);
    }

    public void info(String format, Object ... params) {
        doLog(Level.INFO, format, params);
    }

    /**
     * Logs at FINE, the same as fine(), so under the default INFO threshold these messages are
     * dropped.
     */
    public void debug(String format, Object ... params) {
        doLog(Level.FINE, format, params);
    }

    public void fine(String format, Object ... params) {
        doLog(Level.FINE, format, params);
    }

    /**
     * exceptionCode is a key of the Messages bundle (see MessageKeys); params fill that message's
     * placeholders when the record is formatted.
     */
    public void exception(String exceptionCode, Object ... params) {
        Logger logger = Logger.getLogger(LOGGER_RB_NAME);
        logger.setLevel(javaLogLevel);
        if ("DEV".equalsIgnoreCase(mode) && !isExceptionLogHandlerAdded) {
            logger.addHandler(new ConsoleHandler());
            isExceptionLogHandlerAdded = true;
        }
        Handler[] handlers = logger.getHandlers();
        for(Handler h : handlers) {
            h.setLevel(javaLogLevel);
        }
        // Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller whose
        // class and method are recorded.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts.length > 2) {
            StackTraceElement st = sts[2];
            logger.logrb(Level.SEVERE, st.getClassName(), st.getMethodName(),
                    resourceBundle, exceptionCode, params);
        }
    }

    private void doLog(Level level, String msg, Object ... params) {
        // Formatting runs before the level check. The empty array passed to logp stops the already
        // formatted text from being formatted a second time.
        msg = String.format(msg, params);
        Logger logger = Logger.getLogger(LOGGER_NAME);
        logger.setLevel(javaLogLevel);
        if ("DEV".equalsIgnoreCase(mode) && !isLogHandlerAdded) {
            logger.addHandler(new ConsoleHandler());
            isLogHandlerAdded = true;
        }
        Handler[] handlers = logger.getHandlers();
        for(Handler h : handlers) {
            h.setLevel(javaLogLevel);
        }
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts.length > 2) {
            StackTraceElement st = sts[2];
            logger.logp(level, st.getClassName(), st.getMethodName(),
                    msg, new Object[]{});
        }
    }

}
