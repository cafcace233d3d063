/*
 * Public helpers for wired networking: PPPoE dial and hang-up, DHCP, static IP, and reading the
 * current settings. The long operations run on a new thread and report through
 * IHandlerLikeNotify.onNotify. The first argument is 162 for PPPoE, 163 for DHCP or 164 for static
 * IP, the second is 0 on success or -1 on failure, and the third carries a detail code, with 512
 * meaning the card could not be opened. Reads branch by product in the same way as
 * LogicStaticIP.staticIp. ST306B, ST307, ST317 and ST327 query NCardManager.Eth0_2 directly, while
 * other products ask a remote service with a getNetInfo request over LocalSocketClient.
 */
package com.ralvivan.support.netmanage;

import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.MyRegular;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public class NCOperUtil {


    /**
     * 停止PPPoE连接
     * @return 始终返回true
     *
     */
    public static boolean stopPPPoEDial() {
        // Returns true whatever stopNetchannel achieves.
        LogicPPPoE.stopNetchannel();
        return true;
    }


    /**
     *
     * @param strName 宽带账号
     * @param strPassword 宽带密码
     * @param handler  结果通知接口，如果为null，不通知
     *
     * @return  已处于连接或正在连接状态时返回true；否则在子线程中启动拨号并返回false
     */
    public static boolean startPPPoEDial(final String strName, final String strPassword, final IHandlerLikeNotify handler) {
        // 处于连接状态
        if (SystemOper.getInstance().checkPPPoEState() == 2
                || SystemOper.getInstance().checkPPPoEState() == 1) {
            // State 1 or 2 counts as connected or dialing, so no new dial starts. checkPPPoEState
            // is queried twice, and the two reads can see different states.
            return true;
        } else {
            // Each call that reaches here starts its own thread and returns false at once; the
            // dial result reaches the caller only through handler.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // On failure the third argument is rt.ordinal(), so reordering the
                        // PppoeResult constants changes the codes callers receive.
                        NCardManager.PppoeResult rt = LogicPPPoE.pppoe(strName, strPassword);
                        if (handler == null)
                            return;
                        // 162: PPPoE拨号结果消息
                        if (rt == NCardManager.PppoeResult.EXIT_OK) {
                            handler.onNotify(162, 0, 0, null);
                        } else {
                            SenterLog.v("NCOperUtil",
                                    "PPPoE拨号失败发出通知" + rt.ordinal());
                            handler.onNotify(162,
                                    -1,
                                    rt.ordinal(),
                                    null);
                        }
                    } catch (InterruptedException e) {
                        // An interrupted dial sends no notification at all.
                        e.printStackTrace();
                    } catch (NICCannotOpen e) {
                        // 网卡打开失败
                        e.printStackTrace();
                        if (handler != null) {
                            handler.onNotify(162, -1, 512, null);
                        }
                    }
                }
            };
            t.start();
        }
        return false;
    }


    /**
     * 在子线程中执行DHCP，结果通过handler通知
     *
     * @param handler 结果通知接口，如果为null，不通知
     * @return 始终返回true
     */
    public static boolean startDHCP(final IHandlerLikeNotify handler) {
        // The method returns true at once; the DHCP outcome is delivered only through handler.
        class ChildThread extends Thread {
            @Override
            public void run() {
                try {

                    NCardManager.DhcpResult res = LogicDHCP.dhcp();
                    if (handler == null)
                        return;
                    // 163: DHCP结果消息
                    if (res == NCardManager.DhcpResult.Success) {
                        handler.onNotify(163, 0, 0, null);
                    } else {
                        // Any non-success DhcpResult is reported as code 272 with a timeout
                        // message, whatever the actual result was.
                        handler.onNotify(163,
                                -1,
                                272,
                                "DHCP 超时");
                    }
                } catch (InterruptedException e) {
                    // As with PPPoE, an interrupt ends the thread without notifying handler.
                    e.printStackTrace();
                } catch (NICCannotOpen e) {
                    e.printStackTrace();
                    if (handler != null)
                        handler.onNotify(163,
                                -1,
                                512,
                                "网卡打开失败");
                }
            }
        }
        new ChildThread().start();

        return true;

    }

    /**
     * 在子线程中设置固定IP、子网掩码、网关及dns服务器地址，结果通过handler通知
     *
     * @param nci 网卡配置
     * @param handler 结果通知接口，如果为null，不通知
     * @return 始终返回false
     */
    public static boolean setStaticIP(final StNetCfgInfo nci, final IHandlerLikeNotify handler) {
        // The nci getters run on the worker thread, so changes made to nci between this call and
        // the thread start are what get applied.
        class ChildThread extends Thread {
            @Override
            public void run() {
                String IP = nci.getIP();
                String Netmask = nci.getNetmask();
                String Getway = nci.getGateway();
                String DNS1 = nci.getDNS1();
                String DNS2 = nci.getDNS2();
                // 164: 静态IP设置结果消息；256起为参数错误码
                if (IP == null || IP.isEmpty()) {
                    if (handler != null) {
                        // A null or empty IP is reported as 256 without calling staticIp.
                        handler.onNotify(164, -1, 256, null);
                    }
                } else {
                    if (Netmask != null && Netmask.isEmpty())
                        Netmask = "255.255.255.0";
                    try {
                        NCardManager.StaticIpResult rt = NCardManager.staticIp(IP, Netmask, Getway, DNS1, DNS2);
                        if (handler == null)
                            return;
                        if (rt == NCardManager.StaticIpResult.Success) {
                            handler.onNotify(164, 0, 0, null);
                        } else {
                            // Maps results to detail codes: 257 for netmask, 258 for gateway, 259
                            // for DNS1, 260 for DNS2, and 256 for an invalid IP and every other
                            // failure. For example, Error_Process_GatewayCannotSet gives 258.
                            int code = 256;
                            switch (rt) {
                                case Error_ParameterCheck_InvalidNetmask:
                                    code = 257;
                                    break;
                                case Error_ParameterCheck_InvalidGateway:
                                case Error_Process_GatewayCannotSet:
                                    code = 258;
                                    break;
                                case Error_ParameterCheck_InvalidDns1:
                                case Error_Process_Dns1CannotSet:
                                    code = 259;
                                    break;
                                case Error_ParameterCheck_InvalidDns2:
                                case Error_Process_Dns2CannotSet:
                                    code = 260;
                                    break;
                                default:
                                    break;
                            }
                            handler.onNotify(164,
                                    -1,
                                    code,
                                    null);
                        }
                    } catch (NICCannotOpen e) {
                        e.printStackTrace();
                        if (handler != null)
                            handler.onNotify(164,
                                    -1,
                                    512,
                                    null);
                    }
                }
            }
        }
        new ChildThread().start();

        return false;
    }

    /**
     * 获取网卡信息
     *
     * @return 返回false表示网卡未上电或获取失败
     */
    public static boolean getNetcardInfo(StNetCfgInfo nci) {
        // Every field is cleared first, so a false result leaves nci with all fields null.
        nci.setIP(null);
        nci.setNetmask(null);
        nci.setGateway(null);
        nci.setDNS1(null);
        nci.setDNS2(null);
        // Returns false without reading anything when eth0 is not powered.
        if (!SystemOper.getInstance().checkEth0Powered())
            return false;
        SystemOper.Product p = SystemOper.getInstance().getProduct();
        // This product list matches LogicStaticIP.staticIp, so settings are read back through the
        // same channel that wrote them.
        if (p == SystemOper.Product.ST306B || p == SystemOper.Product.ST307 || p==SystemOper.Product.ST317 || p==SystemOper.Product.ST327) {
            nci.setIP(NCardManager.Eth0_2.ip());
            nci.setNetmask(NCardManager.Eth0_2.netmask());
            nci.setGateway(NCardManager.Eth0_2.gateway());
            nci.setDNS1(NCardManager.Eth0_2.dns1());
            nci.setDNS2(NCardManager.Eth0_2.dns2());
        } else {
            // A failed remote query leaves nci cleared and returns false.
            StNetCfgInfo tmp = NCOperUtil.getST327ANetInfo();
            if (tmp == null){
                return false;
            }
            nci.setIP(tmp.getIP());
            nci.setNetmask(tmp.getNetmask());
            nci.setGateway(tmp.getGateway());
            nci.setDNS1(tmp.getDNS1());
            nci.setDNS2(tmp.getDNS2());
        }
        return true;
    }

    public static String getEth0MacAddress(){
        return NCardManager.Eth0_2.mac();
    }

    /**
     * 返回拨号成功的PPPoE的网络连接信息
     * @return 该方法无阻塞
     */
    public static StNetCfgInfo getPPPoEInfo() {
        StNetCfgInfo nci = new StNetCfgInfo();
        // Only state 1 fills the fields; any other state returns an object with nothing set. The
        // netmask is always reported as 255.255.255.0.
        if (SystemOper.getInstance().checkPPPoEState() == 1) {
            nci.setIP(NCardManager.PPPoE.localIp());
            nci.setGateway(NCardManager.PPPoE.remoteIp());
            nci.setDNS1(NCardManager.PPPoE.dns1());
            nci.setDNS2(NCardManager.PPPoE.dns2());
            nci.setNetmask("255.255.255.0");
        }
        return nci;
    }
    /**
     * Keeps the current setup when the card was enabled and its stored IP passes the dotted-quad
     * pattern. Otherwise it applies fixed defaults, and if that fails it disables the card again
     * when it was off to begin with.
     */
    private static void setEth0IP() {
        boolean isLastNCardEnable = StNetMnger.getNCardState();
        String STIPString = StNetMnger.getNCardProp().getIP();
        try {
            if (isLastNCardEnable
                    && MyRegular.is0to255_0to255_0to255_0to255Ip(STIPString)) {

            } else {
                NCardManager.StaticIpResult r = NCardManager.staticIp("192.168.0.2", "255.255.255.0", "192.168.0.1", "114.114.114.114", "8.8.8.8");
                if (r != null && r == NCardManager.StaticIpResult.Success) {

                } else {
                    if (!isLastNCardEnable)
                        StNetMnger.disableNcard();
                    return;
                }
            }
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            if (!isLastNCardEnable)
                StNetMnger.disableNcard();
            return;
        }
    }


    /**
     * 获取ST327A 的IP信息
     *
     * @return 获取失败时为null
     */
    private static StNetCfgInfo getST327ANetInfo() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.getNetInfo);
            // The reply is parsed as an OperateBean, and its InnerStNetCfgInfo holds the five
            // values.
            OperateBean operateBean1 = LocalSocketClient.sendRequest(operateBean, OperateBean.class, 10000);
            if (operateBean1 == null) return null;
            // Any exception while copying the fields, such as a missing inner config, is swallowed
            // and the method returns null.
            try {
                StNetCfgInfo netCfgInfo = new StNetCfgInfo(
                        operateBean1.getInnerStNetCfgInfo().getIP(),
                        operateBean1.getInnerStNetCfgInfo().getNetmask(),
                        operateBean1.getInnerStNetCfgInfo().getGateway(),
                        operateBean1.getInnerStNetCfgInfo().getDNS1(),
                        operateBean1.getInnerStNetCfgInfo().getDNS2());
                return netCfgInfo;
            } catch (Exception ee) {
            }
        } catch (IOException e) {
            // I/O failures are logged and also produce null.
            e.printStackTrace();
        }
        return null;

    }

}
