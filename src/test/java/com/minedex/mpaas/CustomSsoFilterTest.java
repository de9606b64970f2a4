/*
 * Boots the whole application on a random port with the custom security mode and DEV mode. It
 * plugs in a test IMpaasSSOAuthentication bean that turns a token cookie into a user. The tests
 * read the resolved user id from the probe endpoint and the error message from the update
 * endpoint. A nested class restarts the application with another mode and security on.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.minedex.mpaas.common.adapter.IMpaasSSOAuthentication;
import com.minedex.mpaas.common.adapter.UserProfile;
import com.minedex.mpaas.common.exception.MpaasBusinessException;

import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** Custom SSO mode: the caller's IMpaasSSOAuthentication makes the user; errors in DEV mode. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"mpaas.query.security.mode=custom", "mpaas.mode=DEV"})
@Import({Probe.class, CustomSsoFilterTest.Sso.class})
class CustomSsoFilterTest {
    @Autowired
    TestRestTemplate http;

    @TestConfiguration
    static class Sso {
        @Bean
        IMpaasSSOAuthentication tokenAuthentication() {
            // Builds the uid sso-<token> from the token cookie, and throws when the cookie map or
            // the token is missing.
            return (headers, cookies) -> {
                if (cookies == null || cookies.get("token") == null) {
                    throw new MpaasBusinessException("no token");
                }
                UserProfile u = new UserProfile();
                u.setUid("sso-" + cookies.get("token"));
                return u;
            };
        }
    }

    @Test
    void ssoBeanMakesTheUser() {
        HttpHeaders h = new HttpHeaders();
        h.add("Cookie", "token=abc");
        assertEquals("sso-abc", http.exchange("/probe/user", HttpMethod.GET, new HttpEntity<>(h), String.class).getBody());
        // Without a cookie the bean throws, yet the request still succeeds and the probe reports
        // anonymous instead of an error.
        assertEquals("anonymous", http.getForObject("/probe/user", String.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    void devModeShowsTheRealMessage() {
        // An empty body is expected to fail with status 500, and in DEV mode the body carries the
        // full coded message about the missing where clause.
        ResponseEntity<Map> res = http.postForEntity("/test/update", Map.of(), Map.class);
        assertEquals(500, res.getStatusCodeValue());
        assertEquals("SW-180227: update must special where clause please check", res.getBody().get("message"));
    }

    /** A mode that is neither header nor custom makes no user: with security on, the call is refused. */
    @Nested
    @SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
            properties = {"mpaas.query.security.mode=token", "mpaas.security=true"})
    class OtherMode {
        @Autowired
        TestRestTemplate other;

        @Test
        void callerIsAnonymous() {
            HttpHeaders h = new HttpHeaders();
            h.add("uid", "alice");
            // A uid header alone does not make a user in token mode, so the caller stays anonymous
            // and is refused with 401 because security is on.
            assertEquals(401, other.exchange("/test/query", HttpMethod.GET, new HttpEntity<>(h), String.class).getStatusCodeValue());
        }
    }
}
