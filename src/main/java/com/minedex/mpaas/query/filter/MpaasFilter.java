/*
 * Spring-managed filter that decides the UserProfile for each request, then either stores it in
 * MpaasSession and continues the chain, or ends the request with a 401 JSON body. CORS preflight
 * OPTIONS requests pass straight through. In "custom" security mode with an SSO bean present, the
 * profile comes from ssoAuth fed with the headers and cookies. In "header" mode, or when no bean
 * is present, it is built from a configured header. When security is on, anonymous users may reach
 * only URIs matching the configured public patterns.
 */
package com.minedex.mpaas.query.filter;

import com.minedex.mpaas.common.adapter.IMpaasSSOAuthentication;
import com.minedex.mpaas.common.adapter.UserProfile;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.session.MpaasSession;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MpaasFilter implements Filter{

    /**
     * Optional bean; when it is absent, the header-based branch is always used.
     */
    @Autowired(required = false)
    private IMpaasSSOAuthentication ssoAuthentication;
    @Autowired
    private MpaasQueryConfig config;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        UserProfile userProfile = UserProfile.anonymous;
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String method = request.getMethod();
        if ("OPTIONS".equals(method)) {
            // No profile is stored in the session for preflight requests.
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // If an SSO bean exists and the mode is neither "header" nor "custom", the profile stays
        // UserProfile.anonymous.
        if ( !"header".equalsIgnoreCase(config.securityMode) && ssoAuthentication != null)  {
            if ("custom".equalsIgnoreCase(config.securityMode)) {
                Cookie[] cookies = request.getCookies();
                // Stays null when the request carries no cookies, and ssoAuth receives that null.
                Map<String, String> ck = null;
                if (cookies != null) {
                    ck = new HashMap<>();
                    for (Cookie k : cookies) {
                        ck.put(k.getName(), k.getValue());
                    }
                }
                Map<String, String> header = new HashMap<>();
                Enumeration<String> headers = request.getHeaderNames();
                while (headers.hasMoreElements()) {
                    String label = headers.nextElement();
                    header.put(label, request.getHeader(label));
                }
                try {
                    userProfile = ssoAuthentication.ssoAuth(header, ck);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    userProfile = UserProfile.anonymous;
                }
            }
        }
        else {
            String uid = request.getHeader(config.userHeaderName);
            userProfile = new UserProfile();
            userProfile.setAnonymous(false);
            // A missing header marks the profile anonymous, which the security check below can
            // reject.
            if (uid == null) {
                uid = "anonymous";
                userProfile.setAnonymous(true);
            }
            userProfile.setUid(uid);
            userProfile.setUserName(uid);
        }


        if (config.useSecurity && userProfile.isAnonymous()) {
            String uri = request.getRequestURI();
            boolean bok = false;
            if ( config.publicFilter != null ) {
                // Patterns are comma-separated regexes that must match the whole URI, e.g.
                // "/login,/public/.*" admits "/public/a" but not "/api/public/a".
                for (String f : config.publicFilter.split(",")) {
                    if ( uri.matches(f) ) {
                        bok = true;
                        break;
                    }
                }
            }
            if ( !bok ) {
                // Returns without setting the session or calling the chain, so the request stops
                // here.
                unAuthorized(servletResponse);
                return;
            }
        }
        MpaasSession.setUserProfile(userProfile);
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {

    }

    /**
     * Writes a fixed JSON error body and then sets status 401; any IOException while writing is
     * printed, and the status is still set.
     */
    private void unAuthorized(ServletResponse servletResponse) {
        HttpServletResponse res = (HttpServletResponse) servletResponse;
        try {
            res.getOutputStream().write("{\"code\":\"error\",\"message\":\"Unauthorized\"}".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }
}
