/*
 * Applies a static IPv4 setup (address, netmask, gateway, two DNS servers) to the wired interface,
 * or changes only its gateway or DNS. staticIp chooses a path by product. For ST306B, ST307, ST317
 * and ST327 it validates, enables the card, drops DHCP, writes the settings through NCardManager
 * and then records them in Eth0Recorder. Other products get the same validation and DHCP drop,
 * after which one setStatic request goes over LocalSocketClient to a remote service. staticIp,
 * Eth0GateWay and Eth0DNS are static synchronized, so they hold the class lock and never overlap
 * each other.
 */
package com.ralvivan.support.netmanage;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.CommonExecutorService;
import com.ralvivan.support.util.InetAddressUtils;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 设置静态IP及DNS。
 */
class LogicStaticIP {


    /**
     * Returns the StaticIpResult of whichever path the product selects, and throws NICCannotOpen
     * when the card cannot be enabled.
     */
    static synchronized NCardManager.StaticIpResult staticIp(String localIp,
                                                String netmask,
                                                String gateway,
                                                String dns1,
                                                String dns2) throws NICCannotOpen {
        SystemOper.Product p = SystemOper.getInstance().getProduct();
        if (p == SystemOper.Product.ST306B || p == SystemOper.Product.ST307 || p==SystemOper.Product.ST317 || p==SystemOper.Product.ST327) {
            return LogicStaticIP._staticIp(localIp, netmask, gateway, dns1, dns2);
        } else {
            return LogicStaticIP.staticIpST327Remote(localIp, netmask, gateway, dns1, dns2);
        }
    }


    /**
     * Local path: it validates, enables the card, drops DHCP, sets address and netmask, then the
     * gateway, then DNS, and records the values only once every earlier step has passed.
     */
    private static NCardManager.StaticIpResult _staticIp(final String localIp,
                                            final String netmask,
                                            final String gateway,
                                            final String dns1,
                                            final String dns2) throws NICCannotOpen {


        // The checks run in order and the first failure wins: a bad netmask together with a bad
        // gateway yields Error_ParameterCheck_InvalidNetmask.
        if (localIp == null || !InetAddressUtils.isIPv4Address(localIp))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidIp;

        // A null netmask is allowed, but an empty string is not exempted here the way gateway and
        // DNS values are.
        if (netmask != null && !InetAddressUtils.isIPv4Address(netmask))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidNetmask;

        if (gateway != null && !gateway.isEmpty() && !InetAddressUtils.isIPv4Address(gateway))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidGateway;

        if (dns1 != null && !dns1.isEmpty() && !InetAddressUtils.isIPv4Address(dns1))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidDns1;

        if (dns2 != null && !dns2.isEmpty() && !InetAddressUtils.isIPv4Address(dns2))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidDns2;

        // The exception is rethrown after logging, so the caller sees the failure before any
        // address has been written.
        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e) {
            e.printStackTrace();
            throw e;
        }


        SystemOper.getInstance().dropDHCP();


        // A failure here returns with DHCP already dropped and nothing recorded in Eth0Recorder.
        if (!NCardManager.Eth0_2.setIpAndNetmaskOfEth0(localIp, netmask))
            return NCardManager.StaticIpResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;


        // A null gateway skips the route step. An empty string passed validation and is handed to
        // Eth0_2.gateway as is.
        if (gateway != null)
            //noinspection RedundantIfStatement
            if (!NCardManager.Eth0_2.gateway(gateway))
                return NCardManager.StaticIpResult.Error_Process_GatewayCannotSet;

        // AtomicReference serves as a mutable holder, because the anonymous Runnables can only
        // capture effectively final locals but must write fetched values back.
        final AtomicReference<String> child1Dns1 = new AtomicReference<>(dns1);
        final AtomicReference<String> child1Dns2 = new AtomicReference<>(dns2);
        // When both DNS values are null the whole DNS step is skipped and neither recorded DNS
        // entry changes.
        if (child1Dns1.get() != null || child1Dns2.get() != null) {
            // The reads after this call depend on both tasks having filled their holders by the
            // time it returns.
            CommonExecutorService.executeSyncUninterruptable(new Runnable() {
                @Override
                public void run() {
                    if (child1Dns1.get() != null) {
                        NCardManager.Dhcp.st306To317_dns1(child1Dns1.get());
                    } else {
                        // A missing DNS1 is filled from the current system value, so setSystemDNS
                        // keeps the existing server rather than receiving null.
                        child1Dns1.set(NCardManager.getDns1OfSystem());
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (child1Dns2.get() != null) {
                        NCardManager.Dhcp.st306To317_preAnd317(child1Dns2.get());
                    } else {
                        child1Dns2.set(NCardManager.getDns2OfSystem());
                    }
                }
            });
            if (!InetAddressUtils.isIPv4Address(child1Dns1.get()))
                child1Dns1.set(child1Dns2.get());
            NCardManager.setSystemDNS(child1Dns1.get(), child1Dns2.get());
            if (child1Dns1.get() != null)
                Eth0Recorder.setStaticOrDhcpDns1(child1Dns1.get());
            if (child1Dns2.get() != null)
                Eth0Recorder.setStaticOrDhcpDns2(child1Dns2.get());
        }

        // Records the applied address, netmask and gateway.
        CommonExecutorService.executeSyncUninterruptable(new Runnable() {
            @Override
            public void run() {
                Eth0Recorder.setStaticOrDhcpIp(localIp);
            }
        }, new Runnable() {
            @Override
            public void run() {
                Eth0Recorder.setStaticOrDhcpNetmask(netmask == null ? "255.255.255.0" : netmask);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (gateway != null) {
                    Eth0Recorder.setStaticOrDhcpGateway(gateway);
                }
            }
        });

        return NCardManager.StaticIpResult.Success;
    }


    /**
     * 只设置网口的默认网关，如果gateway为null表示只想删除网关，如果不是合法ip返回false
     *
     * @param gateway 默认网关[192.168.1.1]，可置null
     * @return false只在删除gw失败或gw地址不合法的情况发生
     */
    public static synchronized boolean Eth0GateWay(String gateway) {

        // Same gateway rule as in staticIp: a null or empty value skips the format check and goes
        // straight to Eth0_2.gateway.
        if (gateway != null && !gateway.isEmpty() && !InetAddressUtils.isIPv4Address(gateway))
            return false;
        return NCardManager.Eth0_2.gateway(gateway);
    }


    /**
     * 只设置网口的DNS
     *
     * @param dns1 DNS1[8.8.8.8]
     * @param dns2 DNS2[8.8.8.8]
     * @return dns1不合法或dns1与dns2都为null时返回false
     */
    public static synchronized boolean Eth0DNS(final String dns1, String dns2){

        // Only dns1 is format-checked here; dns2 is passed on as given.
        if (dns1 != null && !dns1.isEmpty() && !InetAddressUtils.isIPv4Address(dns1))
            return false;

        final AtomicReference<String> child1Dns1 = new AtomicReference<>(dns1);
        final AtomicReference<String> child1Dns2 = new AtomicReference<>(dns2);
        // Returns false before touching the system when both values are null.
        if (child1Dns1.get() == null && child1Dns2.get() == null)
            return false;
        
        // Only the first task does work. The second is empty, so a null dns2 stays null instead of
        // being filled from the system.
        CommonExecutorService.executeSyncUninterruptable(new Runnable() {
            @Override
            public void run() {
                if (child1Dns1.get() != null) {
                    NCardManager.Dhcp.st306To317_dns1(child1Dns1.get());
                } else {
                    child1Dns1.set(NCardManager.getDns1OfSystem());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
        // Same fallback as in staticIp: an invalid DNS1, including one fetched from the system, is
        // replaced by dns2.
        if (!InetAddressUtils.isIPv4Address(child1Dns1.get()))
            child1Dns1.set(child1Dns2.get());
        NCardManager.setSystemDNS(child1Dns1.get(), child1Dns2.get());
        if (child1Dns1.get() != null)
            Eth0Recorder.setStaticOrDhcpDns1(child1Dns1.get());
        if (child1Dns2.get() != null)
            Eth0Recorder.setStaticOrDhcpDns2(child1Dns2.get());


        // Once past the two early checks this always reports true; the DNS calls give it no result
        // to inspect.
        return true;

    }


    /**
     * 静态IP设置，通过本地socket交给远端服务完成
     *
     * @param localIp  本地IP[192.168.1.105]
     * @param netmask  子掩码[255.255.255.0]
     * @param gateway  默认网关[192.168.1.1]
     * @param dns1     DNS1[8.8.8.8]
     * @param dns2     DNS2[8.8.8.8]
     * @return 设置结果
     */
    private static synchronized NCardManager.StaticIpResult staticIpST327Remote(String localIp, String netmask, String gateway, String dns1, String dns2) throws NICCannotOpen {

        // Same validation sequence as _staticIp, so both paths reject the same inputs with the
        // same codes.
        if (localIp == null || !InetAddressUtils.isIPv4Address(localIp))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidIp;

        if (netmask != null && !InetAddressUtils.isIPv4Address(netmask))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidNetmask;

        if (gateway != null && !gateway.isEmpty() && !InetAddressUtils.isIPv4Address(gateway))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidGateway;

        if (dns1 != null && !dns1.isEmpty() && !InetAddressUtils.isIPv4Address(dns1))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidDns1;

        if (dns2 != null && !dns2.isEmpty() && !InetAddressUtils.isIPv4Address(dns2))
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidDns2;

        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e) {
            e.printStackTrace();
            throw e;
        }


        SystemOper mSystemOper = SystemOper.getInstance();
        mSystemOper.dropDHCP();

        // The whole configuration goes to the remote service in one request. Gateway and DNS are
        // not set locally on this path.
        if (setIP(localIp, netmask, gateway, dns1, dns2)) {
            if (mSystemOper.getProduct() == SystemOper.Product.ST327V5 || mSystemOper.getProduct() == SystemOper.Product.ST327V6) {
                // For ST327V5 and ST327V6 the caller waits a further 3000 ms before Success is
                // returned, and the class lock is held throughout.
                SystemClock.sleep(3000);
            }
            return NCardManager.StaticIpResult.Success;
        } else {
            SenterLog.e("mineSenter", "staticIpST327Remote: error!");
            // A remote refusal or an I/O error is reported with the same code as an invalid
            // address.
            return NCardManager.StaticIpResult.Error_ParameterCheck_InvalidIp;
        }
    }

    /**
     * 设置网卡参数
     *
     * @return 远端返回成功时为true
     */
    private static boolean setIP(String localIp, String netmask, String gateway, String dns1, String dns2) {

        // A null or empty dns2 is sent as 114.114.114.114. dns1 is sent unchanged.
        if (TextUtils.isEmpty(dns2)) dns2 = "114.114.114.114";
        OperateBean operateBean = new OperateBean();
        operateBean.setType(OperationType.setStatic);
        InnerStNetCfgInfo netCfgInfo = new InnerStNetCfgInfo(localIp, netmask, gateway, dns1, dns2);
        operateBean.setInnerStNetCfgInfo(netCfgInfo);
        try {
            //接收返回结果
            OperateResultBean result = LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000);
            return result.isOk();
        } catch (IOException e) {
            // An IOException is logged and turned into false.
            e.printStackTrace();
        }
        return false;
    }
}
