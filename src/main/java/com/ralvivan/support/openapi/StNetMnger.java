/*
 * Static network-card operations: power state read from SystemOper, the current settings filled by
 * NCOperUtil into a fresh StNetCfgInfo, and shutdown through NCardManager.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.netmanage.NCOperUtil;
import com.ralvivan.support.netmanage.NCardManager;
import com.ralvivan.support.porting.SystemOper;

/**
 * 网卡对外接口。
 */
public final class StNetMnger {

    /** 网络节点，名称即接口名 */
    public enum NetworkNode {
        eth0, ppp0
    }

    /** @return 网卡是否上电 */
    public static boolean getNCardState() {
        return SystemOper.getInstance().checkEth0Powered();
    }

    /** @return 网卡当前配置，网卡未上电时各项为null */
    public static StNetCfgInfo getNCardProp() {
        StNetCfgInfo info = new StNetCfgInfo();
        // Fills the object in place; a new one per call keeps callers from sharing results.
        NCOperUtil.getNetcardInfo(info);
        return info;
    }

    public static void disableNcard() {
        NCardManager.NCardDisable();
    }
}
