/*
 * Captures records from the bundle-named logger with an in-memory handler and compares the
 * formatted text, so the check sees the localized message rather than the raw code.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.Test;

/** SWordLogger.exception(code) logs the bundle's message in the zh_CN locale; an unknown level is refused. */
class SWordLoggerTest {
    static {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE); // before SWordLogger loads its bundle (own JVM per test class)
    }

    @Test
    void exceptionCodeLogsLocalizedMessage() {
        List<String> seen = new ArrayList<>();
        // Formatter.formatMessage looks the record's message up in the record's resource bundle,
        // which is why the list gets the sentence and not SW-180227.
        Logger.getLogger(SWordLogger.LOGGER_RB_NAME).addHandler(new Handler() {
            public void publish(LogRecord r) {
                seen.add(new SimpleFormatter().formatMessage(r));
            }
            public void flush() {
            }
            public void close() {
            }
        });
        new SWordLogger("INFO", "PROD").exception("SW-180227");
        assertEquals(List.of("更新操作必须指定where条件,不支持无条件全表更新,如果需要全表更新请通过设置1=1条件进行操作"), seen);
        // LOUD is not a level name, so the constructor itself fails.
        assertThrows(MpaasRuntimeException.class, () -> new SWordLogger("LOUD", "PROD"));
    }
}
