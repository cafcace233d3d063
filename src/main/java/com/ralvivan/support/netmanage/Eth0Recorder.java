/*
 * Holds the latest eth0 address, netmask, gateway and two DNS servers in static volatile fields,
 * each written by its own package-private setter. Volatile makes a write from one thread visible
 * to reads on other threads.
 */
package com.ralvivan.support.netmanage;

/**
 * 记录最近一次静态IP或DHCP得到的eth0配置。
 */
final class Eth0Recorder {
    private static volatile String ip;
    private static volatile String netmask;
    private static volatile String gateway;
    private static volatile String dns1;
    private static volatile String dns2;

    static void setStaticOrDhcpIp(String value) {
        ip = value;
    }

    static void setStaticOrDhcpNetmask(String value) {
        netmask = value;
    }

    static void setStaticOrDhcpGateway(String value) {
        gateway = value;
    }

    static void setStaticOrDhcpDns1(String value) {
        dns1 = value;
    }

    static void setStaticOrDhcpDns2(String value) {
        dns2 = value;
    }
}
