/*
 * Mutable holder for one request's user: id, display name, token, tenant and free-form string
 * attributes, plus a flag that marks a profile as anonymous.
 */
package com.minedex.mpaas.common.adapter;

import java.util.Map;

/**
 * 当前请求的用户信息
 */
public class UserProfile {

    /**
     * A single instance shared by every caller; its setters are public, so a change made through
     * this reference is seen everywhere it is used.
     */
    public static final UserProfile anonymous = new UserProfile();

    static {
        anonymous.setUid("anonymous");
        anonymous.setUserName("anonymous");
        anonymous.setAnonymous(true);
    }

    private String uid;
    private String userName;
    private String token;
    private String tenantId;
    /**
     * Backs isAnonymous/setAnonymous and is false by default, so a profile reports true only after
     * setAnonymous(true), as the shared anonymous profile does.
     */
    private boolean anonymousUser;
    /**
     * Null until setAttributes is called; the getter returns the stored map itself, not a copy.
     */
    private Map<String, String> attributes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isAnonymous() {
        return anonymousUser;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymousUser = anonymous;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
