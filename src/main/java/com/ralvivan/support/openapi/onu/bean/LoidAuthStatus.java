/*
 * Mutable holder of the LOID authentication result; it stays null until set.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Loid 认证状态
 */
public final class LoidAuthStatus {
    /**
     * SUCCESS and a generic FAIL come first, then FAIL_AUTH_* values that each name a specific
     * failure cause.
     */
    public enum AuthStatus {
        SUCCESS,
        FAIL,
        FAIL_AUTH_INIT,
        FAIL_AUTH_LOID_NOT_EXIST,
        FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_LOID_CONFLICT,
        FAIL_AUTH_REGISTER_COMPLETE
    }

    private AuthStatus authStatus;

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }
}
