package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON 注册认证状态
 */
public final class EponAuthStatus extends XPonAuthCommon {
}
