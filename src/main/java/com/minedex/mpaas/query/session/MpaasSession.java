/*
 * Keeps the current user per thread in a ThreadLocal; each thread sees only what it set itself,
 * and the value stays until it is replaced.
 */
package com.minedex.mpaas.query.session;

import com.minedex.mpaas.common.adapter.UserProfile;

/**
 * 当前请求线程的用户
 */
public class MpaasSession {

    private static final ThreadLocal<UserProfile> USER = new ThreadLocal<>();

    public static UserProfile getUserProfile() {
        return USER.get();
    }

    public static void setUserProfile(UserProfile userProfile) {
        USER.set(userProfile);
    }

    public static String getCurrentUser() {
        UserProfile u = USER.get();
        // Null when no profile has been set on this thread.
        return u == null ? null : u.getUid();
    }
}
