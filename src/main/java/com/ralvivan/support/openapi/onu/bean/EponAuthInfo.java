/*
 * Immutable holder of an EPON ONU's MAC, fixed once in the constructor.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON 认证信息(MAC)
 */
public final class EponAuthInfo {
    private final String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
