/*
 * Powers the network card on and off through SystemOper and applies static addressing by handing
 * off to LogicStaticIP. It also reads and writes eth0, DHCP and PPPoE settings through busybox
 * commands and system properties. NCardEnable polls until eth0 appears or about five seconds pass.
 * The nested classes Eth0_2, Dhcp and PPPoE hold only static helpers and share the private setProp
 * and ifconfigField.
 */
package com.ralvivan.support.netmanage;

import android.os.SystemClock;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SystemPropOper;

import java.util.List;

/**
 * 网卡管理：上电/断电、静态IP，以及从系统读取eth0、DHCP、PPPoE的地址和DNS。
 * Addresses come from busybox ifconfig/route, DNS from the system properties (net.dns1,
 * net.eth0.dns1, dhcp.eth0.dns1, net.ppp0.dns1 and their 2s).
 */
public final class NCardManager {

    /** pppd的退出码，按序号对应 */
    public enum PppoeResult {
        /**
         * ordinal() gives the exit code, so EXIT_USER_REQUEST is 5. Inserting or reordering a
         * constant shifts every later code.
         */
        EXIT_OK, EXIT_FATAL_ERROR, EXIT_OPTION_ERROR, EXIT_NOT_ROOT, EXIT_NO_KERNEL_SUPPORT,
        EXIT_USER_REQUEST, EXIT_LOCK_FAILED, EXIT_OPEN_FAILED, EXIT_CONNECT_FAILED, EXIT_PTYCMD_FAILED,
        EXIT_NEGOTIATION_FAILED, EXIT_PEER_AUTH_FAILED, EXIT_IDLE_TIMEOUT, EXIT_CONNECT_TIME, EXIT_CALLBACK,
        EXIT_PEER_DEAD, EXIT_HANGUP, EXIT_LOOPBACK, EXIT_INIT_FAILED, EXIT_AUTH_TOPEER_FAILED,
        EXIT_TRAFFIC_LIMIT, EXIT_CNID_AUTH_FAILED
    }

    public enum DhcpResult {
        Success, Error_Timeout
    }

    public enum StaticIpResult {
        Success,
        Error_ParameterCheck_InvalidIp, Error_ParameterCheck_InvalidNetmask, Error_ParameterCheck_InvalidGateway,
        Error_ParameterCheck_InvalidDns1, Error_ParameterCheck_InvalidDns2,
        Error_Process_Eth0IPAndOrNetmaskCannotSet, Error_Process_GatewayCannotSet,
        Error_Process_Dns1CannotSet, Error_Process_Dns2CannotSet
    }

    /** 网卡上电后等待eth0出现的时长 */
    private static final long NCARD_ENABLE_WAIT_MS = 5000;

    /**
     * 网卡上电，等待系统中出现eth0
     *
     * @throws NICCannotOpen eth0在等待时间内未出现
     */
    public static void NCardEnable() throws NICCannotOpen {
        // Power comes first; the loop below then waits for eth0 to show up.
        SystemOper.getInstance().startNetcard();
        // elapsedRealtime is monotonic, so a change to the wall clock cannot shorten or stretch
        // the wait.
        final long start = SystemClock.elapsedRealtime();
        while (!SystemOper.getInstance().checkEth0Powered()) {
            // eth0 is checked before the timeout test, so an eth0 that is already present returns
            // at once. The total wait can pass 5000 ms by up to one 100 ms sleep.
            if (SystemClock.elapsedRealtime() - start > NCARD_ENABLE_WAIT_MS) {
                throw new NICCannotOpen("eth0 is not present after powering the network card");
            }
            // SystemClock.sleep does not throw InterruptedException, which is why NICCannotOpen is
            // the only checked exception here.
            SystemClock.sleep(100);
        }
    }

    public static void NCardDisable() {
        SystemOper.getInstance().stopNetcard();
    }

    public static StaticIpResult staticIp(String ip, String netmask, String gateway, String dns1, String dns2)
            throws NICCannotOpen {
        // A NICCannotOpen from LogicStaticIP propagates unchanged.
        return LogicStaticIP.staticIp(ip, netmask, gateway, dns1, dns2);
    }

    public static String getDns1OfSystem() {
        return SystemPropOper.getValueFromSysProp("net.dns1");
    }

    public static String getDns2OfSystem() {
        return SystemPropOper.getValueFromSysProp("net.dns2");
    }

    public static void setSystemDNS(String dns1, String dns2) {
        // Each property is set on its own. A null argument leaves that property as it was, because
        // setProp skips null.
        setProp("net.dns1", dns1);
        setProp("net.dns2", dns2);
    }

    private static void setProp(String key, String value) {
        // Only null is skipped. An empty string still sends a setprop command with an empty quoted
        // value.
        if (value != null) {
            // The single quotes keep a value containing spaces as one shell word.
            CommunicateShell.postShellComm("setprop " + key + " '" + value + "'");
        }
    }

    /**
     * The word after key in "busybox ifconfig iface" (e.g. "inet addr:"), "" when absent.
     */
    private static String ifconfigField(String iface, String key) {
        // The first output line containing the key wins; later matches are ignored.
        for (String line : CommunicateShell.postShellComm("busybox ifconfig " + iface)) {
            int idx = line.indexOf(key);
            if (idx >= 0) {
                return line.substring(idx + key.length()).trim().split("\\s+")[0];
            }
        }
        // Returned when the interface prints nothing or no line contains the key.
        return "";
    }

    public static final class Eth0_2 {
        public static String ip() {
            return ifconfigField("eth0", "inet addr:");
        }

        public static String netmask() {
            return ifconfigField("eth0", "Mask:");
        }

        /** 默认路由中经eth0的网关，无则"" */
        public static String gateway() {
            for (String line : CommunicateShell.postShellComm("busybox route -n")) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 8 && "0.0.0.0".equals(cols[0]) && "eth0".equals(cols[7])) {
                    return cols[1];
                }
            }
            return "";
        }

        /**
         * 替换eth0的默认网关，null或""只删除
         */
        public static boolean gateway(String gateway) {
            // The old default route is removed before the empty check, so an empty argument still
            // clears it. The result of the delete is ignored.
            BusyBox.Route.del_default("eth0");
            if (gateway == null || gateway.isEmpty()) {
                return true;
            }
            // Only the add result is returned.
            return BusyBox.Route.add_default_gw(gateway, "eth0");
        }

        public static String dns1() {
            return SystemPropOper.getValueFromSysProp("net.eth0.dns1");
        }

        public static String dns2() {
            return SystemPropOper.getValueFromSysProp("net.eth0.dns2");
        }

        public static String mac() {
            // trim drops the newline at the end of the sysfs file.
            return BusyBox.cat("/sys/class/net/eth0/address").trim();
        }

        public static boolean up() {
            return BusyBox.Ifconfig.Eth0.up();
        }

        public static boolean down() {
            return BusyBox.Ifconfig.Eth0.down();
        }

        public static boolean setIpAndNetmaskOfEth0(String ip, String netmask) {
            List<String> lst = BusyBox.Ifconfig.eth0(ip, netmask);
            for (String str : lst) {
                // Any output line containing "ifconfig:" counts as an error message. Empty output
                // counts as success.
                if (str.contains("ifconfig:")) {
                    return false;
                }
            }
            return true;
        }
    }

    public static final class Dhcp {
        public static void clearSettings() {
            // "" is written instead of null, because setProp skips null.
            setProp("dhcp.eth0.dns1", "");
            setProp("dhcp.eth0.dns2", "");
        }

        public static String dns1() {
            return SystemPropOper.getValueFromSysProp("dhcp.eth0.dns1");
        }

        public static String dns2() {
            return SystemPropOper.getValueFromSysProp("dhcp.eth0.dns2");
        }

        /** ST306B至ST317上设置eth0的DNS1 */
        public static void st306To317_dns1(String dns1) {
            setProp("net.eth0.dns1", dns1);
        }

        /** ST306B至ST317上设置eth0的DNS2 */
        public static void st306To317_preAnd317(String dns2) {
            // Writes net.eth0.dns2 through setProp, so null leaves it unchanged.
            setProp("net.eth0.dns2", dns2);
        }
    }

    public static final class PPPoE {
        public static String localIp() {
            return ifconfigField("ppp0", "inet addr:");
        }

        public static String remoteIp() {
            // The P-t-P field of ppp0 holds the peer address of the link.
            return ifconfigField("ppp0", "P-t-P:");
        }

        public static String dns1() {
            return SystemPropOper.getValueFromSysProp("net.ppp0.dns1");
        }

        public static String dns2() {
            return SystemPropOper.getValueFromSysProp("net.ppp0.dns2");
        }

        public static boolean gateway(String gateway) {
            // Adds a default route through ppp0 without first deleting an existing one, unlike
            // Eth0_2.gateway.
            return BusyBox.Route.add_default_gw(gateway, "ppp0");
        }
    }
}
