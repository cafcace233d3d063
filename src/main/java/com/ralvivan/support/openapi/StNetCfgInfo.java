/*
 * Public-name subclass of InnerStNetCfgInfo that adds only two constructors, each passing straight
 * to the matching super constructor.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

/**
 * 网卡配置（IP、掩码、网关、DNS1、DNS2），对外名称；字段与读写见InnerStNetCfgInfo。
 */
public class StNetCfgInfo extends InnerStNetCfgInfo {

    public StNetCfgInfo() {
        super();
    }

    public StNetCfgInfo(String ip, String netmask, String gateway, String dns1, String dns2) {
        super(ip, netmask, gateway, dns1, dns2);
    }
}
