/*
 * Contract for checking an account and password, with extra parameters, that returns a user
 * profile or throws a business exception.
 */
package com.minedex.mpaas.common.adapter;

import com.minedex.mpaas.common.exception.MpaasBusinessException;

import java.util.Map;

public interface IMpaasAuthentication {
    public UserProfile auth(String account, String password, Map<String, String> params)
            throws MpaasBusinessException;
}
