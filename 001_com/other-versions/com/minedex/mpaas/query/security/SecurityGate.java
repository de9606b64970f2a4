/*
 * Decides whether an HTTP request carries a known user and records the result for the rest of the
 * request. auth first asks the SSO adapter through customeAuth. When custom auth is off and no
 * user was found, it falls back to a user-id header. It always stores the resulting profile in
 * MpaasSession. validateURISecurity lets callers skip authentication for URIs listed in the
 * configured public filter, and unAuthorized writes the 401 reply when a request is refused.
 */
package com.minedex.mpaas.query.security;

import com.minedex.mpaas.common.adapter.IMpaasSSOAuthentication;
import com.minedex.mpaas.common.adapter.UserProfile;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.session.MpaasSession;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityGate {

    private MpaasQueryConfig config;
    /**
     * Optional SSO adapter; when it is null, auth can identify a user only from the header.
     */
    private IMpaasSSOAuthentication ssoAuthentication;

    public SecurityGate(MpaasQueryConfig config, IMpaasSSOAuthentication ssoAuthentication) {
        this.config = config;
        this.ssoAuthentication = ssoAuthentication;
    }

    /**
     * Writes a fixed JSON error body and sets status 401; a failure while writing is printed and
     * the status is still set.
     */
    public void unAuthorized(ServletResponse servletResponse) {
        HttpServletResponse res = (HttpServletResponse) servletResponse;
        try {
            res.getOutputStream().write("{\"code\":\"error\",\"message\":\"Unauthorized\"}".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }


    public boolean auth(HttpServletRequest request, boolean ignore) {
        UserProfile userProfile = UserProfile.anonymous;
        try {
            // With custom auth on but no SSO adapter, customeAuth returns the anonymous profile
            // and the header fallback below is skipped, so every request stays anonymous.
            if (config.isCustomAuth() || ssoAuthentication != null) {
                userProfile = customeAuth(request);
            }
            if (!config.isCustomAuth() && userProfile.isAnonymous()) {
                userProfile = httpHeadAuth(request);
            }
        } catch (Throwable ex) {
            if (!ignore) {
                ex.printStackTrace();
            }
        }
        MpaasSession.setUserProfile(userProfile);
        return !userProfile.isAnonymous();
    }


    private UserProfile httpHeadAuth(HttpServletRequest request) {
        String uid = request.getHeader(config.userHeaderName);
        UserProfile userProfile = new UserProfile();
        userProfile.setAnonymous(false);
        // A missing or blank header yields an anonymous profile with uid anonymous and a fixed
        // display name; otherwise the header value serves as both uid and user name.
        if (uid == null || uid.trim().length() == 0) {
            uid = "anonymous";
            userProfile.setAnonymous(true);
        }
        userProfile.setUid(uid);
        userProfile.setUserName(userProfile.isAnonymous() ? "匿名用户" : uid);
        return userProfile;
    }

    private UserProfile customeAuth(HttpServletRequest request) {
        UserProfile userProfile = UserProfile.anonymous;
        if (ssoAuthentication != null) {
            userProfile = ssoAuthentication.ssoAuth(getHeaders(request), getCookies(request));
        }
        return userProfile;
    }

    /**
     * A repeated cookie name keeps the last value, and a request with no cookies gives an empty
     * map.
     */
    private Map<String, String> getCookies(HttpServletRequest httpRequest) {
        Cookie[] cookies = httpRequest.getCookies();
        Map<String, String> ck = new HashMap<>();
        if (cookies != null) {
            for (Cookie k : cookies) {
                ck.put(k.getName(), k.getValue());
            }
        }
        return ck;
    }

    /**
     * Only one value per header name is kept, since getHeader returns the first of several.
     */
    private Map<String, String> getHeaders(HttpServletRequest httpRequest) {
        Map<String, String> header = new HashMap<>();
        Enumeration<String> headers = httpRequest.getHeaderNames();
        while (headers.hasMoreElements()) {
            String label = headers.nextElement();
            header.put(label, httpRequest.getHeader(label));
        }
        return header;
    }

    /**
     * Returns true when any comma-separated entry of publicFilter matches the whole URI as a
     * regular expression or is a suffix of it. For example, with filter .*\.js,/login the URI
     * /app/login passes by suffix and /a/b.js passes by regex. Entries are not trimmed, and a null
     * or blank filter makes no URI public.
     */
    public  boolean validateURISecurity(String uri) {
        boolean bok = false;
        if (null != config.publicFilter && config.publicFilter.trim().length() > 0) {
            for (String f : config.publicFilter.split(",")) {
                if (uri.matches(f) || uri.endsWith(f)) {
                    bok = true;
                    break;
                }
            }
        }
        return bok;
    }
}
