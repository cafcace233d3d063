/*
 * Extends Wan with the device's raw fields: route or bridge mode, binding flags for each LAN and
 * SSID, an interface index and DHCP flags. All are public and mutable.
 */
package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * 设备原始 WAN 表项, 带绑定端口与 DHCP 设置
 */
public final class RawWan extends Wan {
    public enum WanMode {
        Route, Bridge
    }

    public String NodeP;
    public String NodeE;
    public WanMode wanMode;
    public boolean LAN1;
    public boolean LAN2;
    public boolean LAN3;
    public boolean LAN4;
    public boolean SSID1;
    public boolean SSID2;
    public boolean SSID3;
    public boolean SSID4;
    public int IFIdx;
    public boolean DHCPRealy;
    public boolean DHCPEnable;
}
