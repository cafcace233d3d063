/*
 * Settings and status of the ONU: authentication data for LOID, EPON, GPON and ITMS, WANs, TR-069,
 * VoIP, WLAN, WPS, DHCP, registration and maintenance commands. Every method but getAreaCode,
 * restoreConfig, getAreaWanConfig and getAreaItmsConfig declares IOException and
 * InterruptedException, so callers must handle a failed or interrupted exchange.
 */
package com.ralvivan.support.openapi.onu;

import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ONU 配置接口, 由 {@link ONUHelper#getConfigure()} 取得
 */
public interface IConfigure {
    LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException;

    boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException;

    /**
     * The three WAN changes report a Wan.ErrorNO rather than a boolean.
     */
    Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException;

    Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException;

    Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException;

    /**
     * Declared to return ArrayList, not List.
     */
    ArrayList<Wan> getWans() throws IOException, InterruptedException;

    boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException;

    OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException;

    boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException;

    DeviceInfo getDeviceInfo() throws IOException, InterruptedException;

    WanStatistics getWanStatistics() throws IOException, InterruptedException;

    GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException;

    boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException;

    EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException;

    EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException;

    boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException;

    GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException;

    boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException;

    Tr069Config getItmsConfig() throws IOException, InterruptedException;

    OpticalPower getOpticalPower() throws IOException, InterruptedException;

    boolean isOpticalConnected() throws IOException, InterruptedException;

    /**
     * Passwords are passed and returned as plain strings.
     */
    boolean setAuthPassword(String s) throws IOException, InterruptedException;

    String getAuthPassword() throws IOException, InterruptedException;

    boolean setGponPassword(String s) throws IOException, InterruptedException;

    String getGponPassword() throws IOException, InterruptedException;

    AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException;

    OtherStatistics getOtherStatistics() throws IOException, InterruptedException;

    ItmsStatus getItmsStatus() throws IOException, InterruptedException;

    boolean reset() throws IOException, InterruptedException;

    boolean reboot() throws IOException, InterruptedException;

    /**
     * Returns an IConfigure, so further calls can be made on the result.
     */
    IConfigure checkBootState() throws IOException, InterruptedException;

    /**
     * Two overloads differ only in the auth data, LOID or GPON, each paired with area code info.
     */
    boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    boolean prepareRegisterConfig(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    boolean sendHeartbeat() throws IOException, InterruptedException;

    AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException;

    boolean isNeedSetConfig() throws IOException, InterruptedException;

    /**
     * Declares no checked exception, unlike setAreaCode.
     */
    AreaCodeInfo getAreaCode();

    boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    Date getTimestamp() throws IOException, InterruptedException;

    /**
     * Unlike OnuState's getter, this one declares IOException and InterruptedException.
     */
    OnuConst.PonType getPonType() throws IOException, InterruptedException;

    ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException;

    /**
     * These three take area code info and declare no checked exceptions.
     */
    boolean restoreConfig(AreaCodeInfo ai);

    Wan getAreaWanConfig(AreaCodeInfo ai);

    Tr069Config getAreaItmsConfig(AreaCodeInfo ai);

    /**
     * Three update overloads take a table name with SQL text, with a PON type, or with both.
     */
    boolean update(String tablename, String sql) throws IOException, InterruptedException;

    boolean update(String tablename, OnuConst.PonType ponType) throws IOException, InterruptedException;

    boolean clear() throws IOException, InterruptedException;

    boolean setItmsAuthInfo(ItmsAuthInfo itmsCode) throws IOException, InterruptedException;

    VoIP getVoIP() throws IOException, InterruptedException;

    boolean setVoIP(VoIP voip) throws IOException, InterruptedException;

    /**
     * The setters and getters for AP state, WPS mode and WPS enable work in pairs on booleans.
     */
    boolean setWlanApState(boolean z) throws IOException, InterruptedException;

    boolean getWlanApState() throws IOException, InterruptedException;

    boolean setWpsMode(boolean z) throws IOException, InterruptedException;

    boolean getWpsMode() throws IOException, InterruptedException;

    boolean setWpsEnable(boolean z) throws IOException, InterruptedException;

    boolean getWpsEnable() throws IOException, InterruptedException;

    VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException;

    boolean isTR069WanConnect() throws IOException, InterruptedException;

    List<WlanInfo> getWlanInfos() throws IOException, InterruptedException;

    boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException;

    boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException;

    boolean setDhcpServerState(boolean enable) throws IOException, InterruptedException;

    boolean getDhcpServerState() throws IOException, InterruptedException;

    /**
     * The WAN is chosen by an index given as a String.
     */
    boolean setWanDhcpServerState(String wanIndex, boolean enable) throws IOException, InterruptedException;

    boolean setWanDhcpRealyState(String wanIndex, boolean enable) throws IOException, InterruptedException;

    List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException;

    List<TnDevice> getTnDevices() throws IOException, InterruptedException;

    boolean update(String tablename, String sql, OnuConst.PonType ponType) throws IOException, InterruptedException;
}
