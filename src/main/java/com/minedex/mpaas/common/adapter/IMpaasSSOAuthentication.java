/*
 * Contract for single-sign-on authentication that builds a user profile from request headers and
 * parameters, or throws a business exception.
 */
package com.minedex.mpaas.common.adapter;

import com.minedex.mpaas.common.exception.MpaasBusinessException;

import java.util.Map;

public interface IMpaasSSOAuthentication {
    public UserProfile ssoAuth(Map<String, String> headers, Map<String, String> params)
            throws MpaasBusinessException;
}
