/*
 * Unchecked exception whose message is either a format string applied to arguments or a code
 * looked up in a resource bundle.
 */
package com.minedex.mpaas.common.exception;

import java.util.ResourceBundle;

/**
 * 运行时异常，消息可由格式串或消息代码(MessageKeys)给出
 */
public class MpaasRuntimeException extends RuntimeException {

    public MpaasRuntimeException(String format, Object... args) {
        // With no args the format text is used unchanged, so a literal '%' in it is never read as
        // a specifier.
        super(args == null || args.length == 0 ? format : String.format(format, args));
    }

    public MpaasRuntimeException(Throwable cause) {
        super(cause);
    }

    public static MpaasRuntimeException fromCode(String code) {
        // getString throws MissingResourceException for an unknown code; for a known code the
        // message reads "code: text".
        ResourceBundle bundle = ResourceBundle.getBundle("com.minedex.mpaas.log.messages.Messages");
        return new MpaasRuntimeException("%s: %s", code, bundle.getString(code));
    }
}
