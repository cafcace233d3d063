/*
 * Supplies constant settings for registration: a TR069 WAN using DHCP on a tagged VLAN, and a
 * Tr069Config built from class constants. Neither method reads its AreaCodeInfo argument.
 */
package com.ralvivan.support.newonu.cmd;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * 注册网管用的固定配置: TR069 WAN 与 ITMS 连接参数.
 * 各网区尚无自己的取值, 都用同一份
 */
public final class ConstConfig {
    private static final int TR069_VLAN = 46;
    private static final String ITMS_URL = "http://itms.vendor.example:9090/ACS";
    private static final String ITMS_USER = "itms";
    private static final String ITMS_PASSWORD = "itms";

    private ConstConfig() {
    }

    /**
     * @return 带 VLAN 的 DHCP TR069 WAN
     */
    public static Wan getTr69Wan(AreaCodeInfo areaCodeInfo) {
        // A new Wan is built on each call, so a caller can change its copy without affecting
        // anyone else.
        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setNetModel(Wan.NetModel.DHCP);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(TR069_VLAN);
        return wan;
    }

    public static Tr069Config getItmsConfig(AreaCodeInfo areaCodeInfo) {
        // ITMS_USER and ITMS_PASSWORD are each passed twice, filling both credential pairs.
        return new Tr069Config(ITMS_URL, ITMS_USER, ITMS_PASSWORD, ITMS_USER, ITMS_PASSWORD);
    }
}
