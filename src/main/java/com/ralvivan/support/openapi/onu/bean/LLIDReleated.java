package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON LLID 相关信息
 */
public final class LLIDReleated {
    public String llid;
    /**
     * TCONT 号, 以 ", " 相隔
     */
    public String tconts;
    /**
     * GEM 端口号, 以 ", " 相隔
     */
    public String gemPorts;
}
