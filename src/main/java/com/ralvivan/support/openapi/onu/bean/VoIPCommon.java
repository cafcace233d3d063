/*
 * Holds the voice enums only; the private constructor prevents instances.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 语音公共定义
 */
public final class VoIPCommon {
    private VoIPCommon() {
    }

    public enum SIPProtocol {
        SIP, IMSSIP, H248
    }

    public enum VoipStatus {
        up, initializing, registering, unregistering, error, disabled
    }
}
