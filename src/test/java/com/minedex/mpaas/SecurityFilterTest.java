/*
 * Starts the application on a random port with security on and two public probe paths, then drives
 * it over HTTP. Requests made as a user carry the uid header built by as; requests without it are
 * anonymous. The protected /test/query refuses anonymous callers with 401, while the public
 * /probe/user reports them as anonymous. Errors come back as JSON bodies, and SWordLogger at
 * WARNING drops info records.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.minedex.mpaas.log.SWordLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.jdbc.Sql;

/** In the started program: header mode with security on, PROD errors, WARNING logging, {AES} password. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "mpaas.security=true", "mpaas.security.public=/probe/user,/probe/business",
        "spring.datasource.password={AES}5ccw3v+u39tZ1r6O1jojuw==", "mpaas.logging.level=WARNING"})
@Import(Probe.class)
@Sql("/staff.sql")
class SecurityFilterTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    SWordLogger logger;

    // The security filter takes the user from the uid header; body may be null for requests that
    // send none.
    static HttpEntity<Object> as(String uid, Object body) {
        HttpHeaders h = new HttpHeaders();
        h.add("uid", uid);
        return new HttpEntity<>(body, h);
    }

    @Test
    void headerUserAndUnauthorizedAnonymous() {
        ResponseEntity<String> anonymous = http.getForEntity("/test/query", String.class);
        // Without a uid header a protected path gets 401 and exactly this JSON body.
        assertEquals(401, anonymous.getStatusCodeValue());
        assertEquals("{\"code\":\"error\",\"message\":\"Unauthorized\"}", anonymous.getBody());
        // the {AES} datasource password was decrypted, so the query reaches MariaDB
        assertEquals(200, http.exchange("/test/query", HttpMethod.GET, as("alice", null), Map.class).getStatusCodeValue());
        assertEquals("anonymous", http.getForObject("/probe/user", String.class));
        // The returned text is the createBy stored for the insert, so the header user reaches the
        // session and from there the system columns.
        assertEquals("alice", http.exchange("/probe/staff", HttpMethod.POST, as("alice", null), String.class).getBody());
    }

    @Test
    @SuppressWarnings("unchecked")
    void errorsAsJson() {
        // An empty map gives the update no where condition. With PROD errors the client gets a 500
        // with only the generic message, not the SW-180227 text.
        ResponseEntity<Map> noWhere = http.exchange("/test/update", HttpMethod.POST, as("alice", Map.of()), Map.class);
        assertEquals(500, noWhere.getStatusCodeValue());
        assertEquals("error", noWhere.getBody().get("code"));
        assertEquals("系统出错请联系管理员", noWhere.getBody().get("message"));
        // A business exception is answered with 200 and its own message, unlike the 500 above,
        // even for an anonymous caller on a public path.
        ResponseEntity<Map> business = http.getForEntity("/probe/business", Map.class);
        assertEquals(200, business.getStatusCodeValue());
        assertEquals("closed for today", business.getBody().get("message"));
    }

    @Test
    void loggerHonoursLevel() {
        List<String> seen = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                seen.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The logger is shared by the whole JVM, so the handler is removed again after the two
        // calls to keep other tests from feeding this list.
        Logger.getLogger(SWordLogger.LOGGER_NAME).addHandler(h);
        logger.info("info %d", 1);
        logger.warn("warn %d", 2);
        Logger.getLogger(SWordLogger.LOGGER_NAME).removeHandler(h);
        // At WARNING the info record never reaches the handler; getMessage already holds the text
        // formatted from the pattern and argument.
        assertEquals(List.of("warn 2"), seen);
    }
}
