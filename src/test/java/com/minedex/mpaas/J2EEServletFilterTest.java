/*
 * Boots the application on a random port with MpaasFilter registered but disabled and
 * J2EEServletFilter registered directly. The servlet filter's user header is named by the
 * userHeaderName init parameter. The test checks that this header yields the user id at the probe
 * endpoint and that a request without it is anonymous.
 */
package com.minedex.mpaas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.minedex.mpaas.query.filter.J2EEServletFilter;
import com.minedex.mpaas.query.filter.MpaasFilter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** J2EEServletFilter alone in the servlet container (MpaasFilter not registered). */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import({Probe.class, J2EEServletFilterTest.Filters.class})
class J2EEServletFilterTest {
    @Autowired
    TestRestTemplate http;

    @TestConfiguration
    static class Filters {
        @Bean
        FilterRegistrationBean<MpaasFilter> mpaasFilterOff(MpaasFilter filter) {
            FilterRegistrationBean<MpaasFilter> r = new FilterRegistrationBean<>(filter);
            // Disabling the registration keeps the bean but stops the container from running it,
            // so only the servlet filter resolves the user.
            r.setEnabled(false);
            return r;
        }

        @Bean
        FilterRegistrationBean<J2EEServletFilter> j2eeFilter() {
            FilterRegistrationBean<J2EEServletFilter> r = new FilterRegistrationBean<>(new J2EEServletFilter());
            // Configures x-user while the test sends X-USER, relying on HTTP header names matching
            // regardless of case.
            r.addInitParameter("userHeaderName", "x-user");
            return r;
        }
    }

    @Test
    void headerNamedByInitParameterMakesTheUser() {
        HttpHeaders h = new HttpHeaders();
        h.add("X-USER", "bob");
        assertEquals("bob", http.exchange("/probe/user", HttpMethod.GET, new HttpEntity<>(h), String.class).getBody());
        assertEquals("anonymous", http.getForObject("/probe/user", String.class));
    }
}
