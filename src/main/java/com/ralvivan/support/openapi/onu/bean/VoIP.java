/*
 * Mutable bag of one ONU's voice settings for both SIP and H.248, filled through setters as values
 * are read. merge folds a second read into this one field by field: strings and the protocol are
 * replaced only when the other side is non-null, ports and counts only when non-zero, and the two
 * flags are ORed, so once true they stay true. Because null, 0 and false all count as "not read",
 * merge can never clear a value or bring a port back to 0. When both sides carry a value, the
 * argument's value wins.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 语音(SIP/H.248)配置
 */
public final class VoIP {
    private String voIPAdvancedSIPDomain;
    /**
     * Defaults to false; merge can only turn it on.
     */
    private boolean voIPBasicPortEnable;
    private String voIPBasicRegistrarServer;
    /**
     * Port fields default to 0, which merge treats as absent.
     */
    private int voIPBasicRegistrarServerPort;
    private String voIPBasicSIPAuthenticationName;
    private String voIPBasicSIPDisplayName;
    private String voIPBasicSIPDisplayNumber;
    private String voIPBasicSIPOutboundProxyAddr;
    private int voIPBasicSIPOutboundProxyPort;
    private String voIPBasicSIPPassword;
    private String voIPBasicSIPPrePrxServer;
    private String voIPBasicSIPProxyAddr;
    private int voIPBasicSIPProxyPort;
    private String voIPH248DeviceID;
    private int voIPH248EphemeralTermIDNum;
    private boolean voIPH248EphemeralTermIDUniform;
    private String voIPH248MGControler;
    private int voIPH248MGControlerPort;
    private int voIPH248MGPort;
    private String voIPH248PhysicalTermID;
    private String voIPH248SBMGControler;
    private int voIPH248SBMGControlerPort;
    /**
     * Which of SIP, IMSSIP or H248 applies; null until set or merged in.
     */
    private VoIPCommon.SIPProtocol voIPSIPProtocol;

    public void setVoIPAdvancedSIPDomain(String voIPAdvancedSIPDomain) {
        this.voIPAdvancedSIPDomain = voIPAdvancedSIPDomain;
    }

    public void setVoIPBasicPortEnable(boolean voIPBasicPortEnable) {
        this.voIPBasicPortEnable = voIPBasicPortEnable;
    }

    public void setVoIPBasicRegistrarServer(String voIPBasicRegistrarServer) {
        this.voIPBasicRegistrarServer = voIPBasicRegistrarServer;
    }

    public void setVoIPBasicRegistrarServerPort(int voIPBasicRegistrarServerPort) {
        this.voIPBasicRegistrarServerPort = voIPBasicRegistrarServerPort;
    }

    public void setVoIPBasicSIPAuthenticationName(String voIPBasicSIPAuthenticationName) {
        this.voIPBasicSIPAuthenticationName = voIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPDisplayName(String voIPBasicSIPDisplayName) {
        this.voIPBasicSIPDisplayName = voIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPDisplayNumber(String voIPBasicSIPDisplayNumber) {
        this.voIPBasicSIPDisplayNumber = voIPBasicSIPDisplayNumber;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String voIPBasicSIPOutboundProxyAddr) {
        this.voIPBasicSIPOutboundProxyAddr = voIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyPort(int voIPBasicSIPOutboundProxyPort) {
        this.voIPBasicSIPOutboundProxyPort = voIPBasicSIPOutboundProxyPort;
    }

    public void setVoIPBasicSIPPassword(String voIPBasicSIPPassword) {
        this.voIPBasicSIPPassword = voIPBasicSIPPassword;
    }

    public void setVoIPBasicSIPPrePrxServer(String voIPBasicSIPPrePrxServer) {
        this.voIPBasicSIPPrePrxServer = voIPBasicSIPPrePrxServer;
    }

    public void setVoIPBasicSIPProxyAddr(String voIPBasicSIPProxyAddr) {
        this.voIPBasicSIPProxyAddr = voIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyPort(int voIPBasicSIPProxyPort) {
        this.voIPBasicSIPProxyPort = voIPBasicSIPProxyPort;
    }

    public void setVoIPH248DeviceID(String voIPH248DeviceID) {
        this.voIPH248DeviceID = voIPH248DeviceID;
    }

    public void setVoIPH248EphemeralTermIDNum(int voIPH248EphemeralTermIDNum) {
        this.voIPH248EphemeralTermIDNum = voIPH248EphemeralTermIDNum;
    }

    public int getVoIPH248EphemeralTermIDNum() {
        return voIPH248EphemeralTermIDNum;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean voIPH248EphemeralTermIDUniform) {
        this.voIPH248EphemeralTermIDUniform = voIPH248EphemeralTermIDUniform;
    }

    public void setVoIPH248MGControler(String voIPH248MGControler) {
        this.voIPH248MGControler = voIPH248MGControler;
    }

    public void setVoIPH248MGControlerPort(int voIPH248MGControlerPort) {
        this.voIPH248MGControlerPort = voIPH248MGControlerPort;
    }

    public void setVoIPH248MGPort(int voIPH248MGPort) {
        this.voIPH248MGPort = voIPH248MGPort;
    }

    public void setVoIPH248PhysicalTermID(String voIPH248PhysicalTermID) {
        this.voIPH248PhysicalTermID = voIPH248PhysicalTermID;
    }

    public void setVoIPH248SBMGControler(String voIPH248SBMGControler) {
        this.voIPH248SBMGControler = voIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControlerPort(int voIPH248SBMGControlerPort) {
        this.voIPH248SBMGControlerPort = voIPH248SBMGControlerPort;
    }

    public void setVoIPSIPProtocol(VoIPCommon.SIPProtocol voIPSIPProtocol) {
        this.voIPSIPProtocol = voIPSIPProtocol;
    }

    public String getVoIPBasicRegistrarServer() {
        return voIPBasicRegistrarServer;
    }

    public String getVoIPH248PhysicalTermID() {
        return voIPH248PhysicalTermID;
    }

    /**
     * 并入另一张表读出的配置: 其中已有的值(非空、非 0、为 true)覆盖本对象的
     *
     * @return 本对象
     */
    public VoIP merge(VoIP o) {
        // o must not be null, since its fields are read directly. Only null counts as absent, so
        // an empty string in o does overwrite this value.
        if (o.voIPAdvancedSIPDomain != null) voIPAdvancedSIPDomain = o.voIPAdvancedSIPDomain;
        // OR rather than assignment: a true on either side wins, so a later merge carrying false
        // never turns the port off.
        voIPBasicPortEnable |= o.voIPBasicPortEnable;
        if (o.voIPBasicRegistrarServer != null) voIPBasicRegistrarServer = o.voIPBasicRegistrarServer;
        // Zero counts as absent. Example: with this = 5060 and o = 0 the value stays 5060; with o
        // = 5080 it becomes 5080. A real port 0 in o is therefore ignored.
        if (o.voIPBasicRegistrarServerPort != 0) voIPBasicRegistrarServerPort = o.voIPBasicRegistrarServerPort;
        if (o.voIPBasicSIPAuthenticationName != null) voIPBasicSIPAuthenticationName = o.voIPBasicSIPAuthenticationName;
        if (o.voIPBasicSIPDisplayName != null) voIPBasicSIPDisplayName = o.voIPBasicSIPDisplayName;
        if (o.voIPBasicSIPDisplayNumber != null) voIPBasicSIPDisplayNumber = o.voIPBasicSIPDisplayNumber;
        if (o.voIPBasicSIPOutboundProxyAddr != null) voIPBasicSIPOutboundProxyAddr = o.voIPBasicSIPOutboundProxyAddr;
        if (o.voIPBasicSIPOutboundProxyPort != 0) voIPBasicSIPOutboundProxyPort = o.voIPBasicSIPOutboundProxyPort;
        if (o.voIPBasicSIPPassword != null) voIPBasicSIPPassword = o.voIPBasicSIPPassword;
        if (o.voIPBasicSIPPrePrxServer != null) voIPBasicSIPPrePrxServer = o.voIPBasicSIPPrePrxServer;
        if (o.voIPBasicSIPProxyAddr != null) voIPBasicSIPProxyAddr = o.voIPBasicSIPProxyAddr;
        if (o.voIPBasicSIPProxyPort != 0) voIPBasicSIPProxyPort = o.voIPBasicSIPProxyPort;
        if (o.voIPH248DeviceID != null) voIPH248DeviceID = o.voIPH248DeviceID;
        // Same zero-as-absent rule: a count of 0 from o cannot overwrite a non-zero one.
        if (o.voIPH248EphemeralTermIDNum != 0) voIPH248EphemeralTermIDNum = o.voIPH248EphemeralTermIDNum;
        // ORed like the port flag, so a true from either read survives.
        voIPH248EphemeralTermIDUniform |= o.voIPH248EphemeralTermIDUniform;
        if (o.voIPH248MGControler != null) voIPH248MGControler = o.voIPH248MGControler;
        if (o.voIPH248MGControlerPort != 0) voIPH248MGControlerPort = o.voIPH248MGControlerPort;
        if (o.voIPH248MGPort != 0) voIPH248MGPort = o.voIPH248MGPort;
        if (o.voIPH248PhysicalTermID != null) voIPH248PhysicalTermID = o.voIPH248PhysicalTermID;
        if (o.voIPH248SBMGControler != null) voIPH248SBMGControler = o.voIPH248SBMGControler;
        if (o.voIPH248SBMGControlerPort != 0) voIPH248SBMGControlerPort = o.voIPH248SBMGControlerPort;
        // A null protocol in o keeps ours; otherwise o's value replaces it.
        if (o.voIPSIPProtocol != null) voIPSIPProtocol = o.voIPSIPProtocol;
        // Returns this rather than a copy, so calls chain: in a.merge(b).merge(c), c's non-empty
        // values win over b's, and b's win over a's.
        return this;
    }
}
