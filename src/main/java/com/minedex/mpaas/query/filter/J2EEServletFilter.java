/*
 * Servlet filter that builds a UserProfile from request headers, with no check, and stores it in
 * MpaasSession before passing the request on. The user id comes from a configurable header and
 * falls back to "anonymous". All headers are copied into the profile's attributes, and the raw
 * Cookie header becomes its token.
 */
package com.minedex.mpaas.query.filter;

import com.minedex.mpaas.common.adapter.UserProfile;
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
import javax.servlet.http.HttpServletRequest;

public class J2EEServletFilter implements Filter{

    private String userHeaderName;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        userHeaderName = filterConfig.getInitParameter("userHeaderName");
        // With no init parameter, the id is read from the "uid" header.
        if ( userHeaderName == null ) userHeaderName = "uid";
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        UserProfile userProfile = null;
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        request.setCharacterEncoding("utf-8");
        String uid = request.getHeader(userHeaderName);
        // Second try with the upper-cased name, e.g. "UID".
        if (uid == null) uid = request.getHeader(userHeaderName.toUpperCase());
        if (uid == null) {
            uid = "anonymous";
        }
        userProfile = new UserProfile();
        userProfile.setUid(uid);
        userProfile.setUserName(uid);
        userProfile.setToken(request.getHeader("Cookie"));
        Enumeration<String> headers = request.getHeaderNames();
        Map<String, String> headerAttr = new HashMap<>();
        while (headers.hasMoreElements()) {
            String label = headers.nextElement();
            // getHeader returns only the first value of a header that repeats.
            headerAttr.put(label, request.getHeader(label));
        }
        userProfile.setAttributes(headerAttr);
        // Set before the chain runs, so code downstream in the same request sees this profile.
        MpaasSession.setUserProfile(userProfile);
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {

    }
}
