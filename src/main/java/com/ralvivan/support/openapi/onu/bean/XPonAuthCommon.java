/*
 * Base class shared by the EPON and GPON status classes, holding one register/auth state that is
 * null until set.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON/GPON 注册认证的公共部分
 */
public class XPonAuthCommon {
    /**
     * Three steps in order: neither registered nor authenticated, registered only, then both.
     */
    public enum RegisterAuthState {
        ONU_UNREGISTERED_UNAUTHENTICATED,
        ONU_REGISTERED_UNAUTHENTICATED,
        ONU_REGISTERED_AUTHENTICATED
    }

    private RegisterAuthState registerAuthState;

    public RegisterAuthState getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(RegisterAuthState registerAuthState) {
        this.registerAuthState = registerAuthState;
    }
}
