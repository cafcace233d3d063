/*
 * Public-field record of one client's IP, MAC and lease end.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 无线/DHCP 下挂设备
 */
public final class WirelessDevice {
    public String ip;
    public String mac;
    /**
     * 租约到期时间(毫秒)
     */
    public long expire;
}
