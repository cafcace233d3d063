/*
 * Runs one DHCP attempt on the wired interface and picks one of three routines by the product
 * model that SystemOper reports: ST306B, ST307 and ST317; ST327; and every other model. Each
 * routine enables the network card and starts the DHCP client. It then polls once a second until
 * eth0 has an IPv4 address or its retry count runs out, and returns Success or Error_Timeout. The
 * first two routines also write the leased DNS into the system and store the lease in
 * Eth0Recorder, while the last only checks for an address. dhcp is synchronized on the class, so
 * two attempts cannot run their start steps at the same time.
 */
package com.ralvivan.support.netmanage;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.InetAddressUtils;
import com.ralvivan.support.util.MyRegular;

/**
 * 获得DHCP具体实现
 * */
class LogicDHCP {
    /**
     * 返回对DHCP进行一次参数获取的结果
     * */
    public synchronized static NCardManager.DhcpResult dhcp()
            throws InterruptedException, NICCannotOpen {
        switch (SystemOper.getInstance().getProduct()) {
            case ST306B:
            case ST307:
            case ST317:
                return dhcp_ST306_307_308_907_317();

            case ST327:
                return dhcp_ST327();
            default:
                return dhcp_ST327AOrHigher();
        }

    }

    private static NCardManager.DhcpResult dhcp_ST306_307_308_907_317()
            throws InterruptedException, NICCannotOpen {
        // A ttl of 6 gives seven polls (p = 0 to 6), each after a one-second sleep, so the routine
        // gives up after about seven seconds when the p == ttl check returns on the last pass.
        final int ttl = 6;

        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            throw e1;
        }

        NCardManager.Dhcp.clearSettings();
        SystemOper.getInstance().startDHCP();
        SystemOper.getInstance().delEth0Gateway();

        for (int p = 0; p < ttl + 1; p++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }

            String dns1 = NCardManager.Dhcp.dns1();
            String dns2 = NCardManager.Dhcp.dns2();

            String ip = NCardManager.Eth0_2.ip();
            if (ip != null && MyRegular.isValidIP(ip)
                    && (dns1.length() > 5 || dns2.length() > 5)) {
                // DNS is written to the system only if one of the two strings is a valid IP, but
                // the lease is recorded and Success returned either way.
                if (MyRegular.isValidIP(dns1) || MyRegular.isValidIP(dns2)) {
                    NCardManager.setSystemDNS(dns1, dns2);
                }
                // 记录信息
                StNetCfgInfo info = StNetMnger.getNCardProp();
                // The recorded values are read back from the card through StNetCfgInfo, not taken
                // from the strings checked above.
                Eth0Recorder.setStaticOrDhcpIp(info.getIP());
                Eth0Recorder.setStaticOrDhcpNetmask(info.getNetmask());
                Eth0Recorder.setStaticOrDhcpGateway(info.getGateway());
                Eth0Recorder.setStaticOrDhcpDns1(info.getDNS1());
                Eth0Recorder.setStaticOrDhcpDns2(info.getDNS2());
                return NCardManager.DhcpResult.Success;
            }
            if (p == ttl) {
                return NCardManager.DhcpResult.Error_Timeout;
            }
        }
        return NCardManager.DhcpResult.Error_Timeout;
    }

    private static NCardManager.DhcpResult dhcp_ST327()
            throws InterruptedException, NICCannotOpen {
        final int ttl = 6;

        // Unlike the older-model routine, this one drops the running client and cycles the
        // interface down and up before it starts a new client.
        SystemOper.getInstance().dropDHCP();

        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            throw e1;
        }
        NCardManager.Eth0_2.down();
        NCardManager.Eth0_2.up();

        NCardManager.Dhcp.clearSettings();
        SystemOper.getInstance().delEth0Gateway();
        SystemOper.getInstance().startDHCP();

        for (int p = 0; p < ttl + 1; p++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }

            // Only the address is checked here, and both DNS strings are applied and recorded
            // without the length and validity checks the older-model routine uses.
            boolean isIP = InetAddressUtils.isIPv4Address(NCardManager.Eth0_2.ip());
            if (isIP) {
                final String dns1 = NCardManager.Dhcp.dns1();
                final String dns2 = NCardManager.Dhcp.dns2();

                NCardManager.setSystemDNS(dns1, dns2);

                Eth0Recorder.setStaticOrDhcpIp(NCardManager.Eth0_2.ip());
                Eth0Recorder.setStaticOrDhcpNetmask(NCardManager.Eth0_2.netmask());
                Eth0Recorder.setStaticOrDhcpGateway(NCardManager.Eth0_2.gateway());
                Eth0Recorder.setStaticOrDhcpDns1(dns1);
                Eth0Recorder.setStaticOrDhcpDns2(dns2);

                return NCardManager.DhcpResult.Success;
            }
            if (p == ttl) {
                return NCardManager.DhcpResult.Error_Timeout;
            }
        }
        return NCardManager.DhcpResult.Error_Timeout;
    }

    private static NCardManager.DhcpResult dhcp_ST327AOrHigher()
            throws InterruptedException, NICCannotOpen {
        // A ttl of 31 gives 32 one-second polls, so this routine waits about 32 seconds before it
        // times out.
        final int ttl = 31;

        SystemOper.getInstance().dropDHCP();
        NCardManager.NCardEnable();
        SystemOper.getInstance().startDHCP();

        for (int p = 0; p < ttl + 1; p++) {

            Thread.sleep(1000);
            StNetCfgInfo cned = new StNetCfgInfo();

            String ip;
            // If getNetcardInfo fails, the address is treated as empty, so that poll fails the
            // check and the loop tries again.
            if (NCOperUtil.getNetcardInfo(cned)) {
                ip = cned.getIP();
            } else {
                ip = "";
            }
            if (ip != null && InetAddressUtils.isIPv4Address(ip)
                    && !"0.0.0.0".equals(ip)) {
                return NCardManager.DhcpResult.Success;
            }
            if (p == ttl) {
                return NCardManager.DhcpResult.Error_Timeout;
            }
        }
        return NCardManager.DhcpResult.Error_Timeout;
    }

}
