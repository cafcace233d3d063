package com.ralvivan.support.openapi.onu.bean;

import java.util.List;

/**
 * PON 链路标识: EPON 的 LLID, GPON 各 T-CONT 的 Alloc-ID
 */
public final class LLIDReleated {
    public String llid;
    public List<String> allocIds;
}
