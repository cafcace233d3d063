package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON LLID 相关信息
 */
public final class LLIDReleated {
}
