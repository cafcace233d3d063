/*
 * Static, unsynchronized fields shared across the process; each stays null until some code assigns
 * it.
 */
package com.ralvivan.speedtestsdk.OpenApiPrepare;

import com.ralvivan.support.util.WifiConnectUtil;

/**
 * 模块热点参数：模块上报属性时填入，供网络设置接口连接模块热点时使用
 */
public class NetworkSetApiPrepare {
    public static String superApSsid;
    public static String supeApPassword;
    public static WifiConnectUtil.WifiCipherType supeApSecurityPolicy;
}
