/*
 * Dials a PPPoE connection on the wired interface, picks one of three routines by product model,
 * and maps the outcome onto an NCardManager.PppoeResult. The older-model and ST327 routines save
 * the current IP, netmask, gateway and DNS, remove the eth0 gateway, pass the credentials to
 * SystemOper, start the dial and poll its state every 300 ms. On success they apply the PPPoE DNS,
 * and on failure they wait for an error code and restore the saved gateway and DNS. Other models
 * use a single startPPPoEDial call that returns a code. pppoe and stopNetchannel share the class
 * lock, so a stop waits until a dial in progress returns.
 */
package com.ralvivan.support.netmanage;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.Am;
import com.ralvivan.support.util.SenterLog;

class LogicPPPoE {

    final static private String TAG = "LOGICPPPOE";

    static synchronized void stopNetchannel() {
        SystemOper.getInstance().stopPPPoEDial();
    }

    static synchronized NCardManager.PppoeResult pppoe(String pppUser, String pppPswd)
            throws InterruptedException, NICCannotOpen {
        switch (SystemOper.getInstance().getProduct()) {

            case ST306B:
            case ST307:
            case ST317:
                return pppoe_306_307_308_907_317(pppUser, pppPswd);
            case ST327:
                return pppoe_327_917_908(pppUser, pppPswd);
            default:
                return pppoe_327A(pppUser, pppPswd);
        }
    }

    private static NCardManager.PppoeResult pppoe_327_917_908(String pppUser, String pppPswd)
            throws InterruptedException, NICCannotOpen {
        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            throw e1;
        }

        // 记录现在的IP 掩码 DNS 的信息
        StNetCfgInfo info = new StNetCfgInfo();
        // The snapshot is taken before the gateway is deleted, so the failure path can put back
        // the gateway and DNS from before the dial.
        info.setIP(NCardManager.Eth0_2.ip());
        info.setNetmask(NCardManager.Eth0_2.netmask());
        info.setDNS1(NCardManager.getDns1OfSystem());
        info.setDNS2(NCardManager.getDns2OfSystem());
        info.setGateway(NCardManager.Eth0_2.gateway());

        // 1先断掉原来的网关
        SystemOper.getInstance().delEth0Gateway();
        SenterLog.d(TAG, "关闭当前网关");

        // 2设置PPPoE帐号与密码
        SystemOper.getInstance().setPPPoEParams(pppUser, pppPswd);
        SenterLog.d(TAG, "设置用户名密码");

        // 3启动PPPoE
        SystemOper.getInstance().startPPPoEDial();
        SenterLog.d(TAG, "启动底层PPPoE拨号");

        // This stays null until the first poll has run, so a NoDial seen on the very first check
        // cannot end the wait.
        SystemOper.PPPoEState lastPPPoEState = null;

        boolean pppoe_suc = false;

        long pppoe_wait_start = SystemClock.elapsedRealtime();

        while (SystemClock.elapsedRealtime() - pppoe_wait_start < 40000) {
            SystemOper.PPPoEState snapshot = SystemOper.getInstance().getPPPoEState();
            SenterLog.d(TAG, "PPPoE checked" + snapshot.id());
            if (snapshot == SystemOper.PPPoEState.DialSuc) {
                pppoe_suc = true;
                break;
            }
            // Failure is declared early when NoDial follows an earlier snapshot and either that
            // snapshot was Dialing or more than 5 s have passed. For example, Dialing at 1.2 s
            // then NoDial at 1.5 s stops the wait at once, while NoDial repeated from the start
            // stops it on the first check after 5 s. Otherwise the loop runs for up to 40 s.
            if (snapshot == SystemOper.PPPoEState.NoDial && lastPPPoEState != null
                    && (lastPPPoEState == SystemOper.PPPoEState.Dialing || SystemClock.elapsedRealtime() - pppoe_wait_start > 5000)) {
                pppoe_suc = false;
                break;
            }
            lastPPPoEState = snapshot;
            // 休眠300毫秒
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (1 == (pppoe_suc ? 1 : 0)) {
            SenterLog.d(TAG, "PPPoE OK");

            // On success, DNS comes from the PPPoE link and the default gateway is pointed at the
            // peer's remote IP; the older-model routine does not set this gateway.
            String strCurDns1 = NCardManager.PPPoE.dns1();
            String strCurDns2 = NCardManager.PPPoE.dns2();
            SenterLog.d(TAG, "DNS1 -" + strCurDns1);
            SenterLog.d(TAG, "DNS2 -" + strCurDns2);

            // 设置网关
            NCardManager.PPPoE.gateway(NCardManager.PPPoE.remoteIp());
            // 设置DNS1 DNS2
            NCardManager.setSystemDNS(strCurDns1, strCurDns2);
            SenterLog.d(TAG, "PPPoE OKed");

            return NCardManager.PppoeResult.EXIT_OK;
        }
        else {
            SenterLog.d(TAG, "pppoe---------failed");
            int exitNum = 0;
            long timeOfCRData = SystemClock.elapsedRealtime();

            // Waits up to 20 s for getPPPoEError to return a nonzero code, polling every 300 ms;
            // the loop treats zero as no code yet.
            while (SystemClock.elapsedRealtime() - timeOfCRData < 1000 * 20) {
                SenterLog.d(TAG, "pppoe failed,checking for error code:" + exitNum);
                exitNum = SystemOper.getInstance().getPPPoEError();
                if (exitNum == 0) {
                    try {
                        Thread.sleep(300);// 休眠300毫秒
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        throw e;
                    }
                    continue;
                } else {
                    SenterLog.d(TAG, "pppoe failed,checked error code " + exitNum);
                    break;
                }
            }
            SenterLog.d(TAG, "pppoe---------设置错误原因");
            // 恢复网关
            NCardManager.Eth0_2.gateway(info.getGateway());
            // 恢复DNS
            NCardManager.setSystemDNS(info.getDNS1(), info.getDNS2());
            // If there is still no code after 20 s, the result is EXIT_CONNECT_TIME. Otherwise
            // getPPPoEError is read again and used as the ordinal of PppoeResult, so a code of 3
            // selects values()[3].
            if (exitNum == 0) {
                new Exception().printStackTrace();
                return NCardManager.PppoeResult.EXIT_CONNECT_TIME;
            } else {
                return NCardManager.PppoeResult.values()[SystemOper.getInstance().getPPPoEError()];
            }
        }
    }

    private static NCardManager.PppoeResult pppoe_306_307_308_907_317(String pppUser, String pppPswd) throws InterruptedException, NICCannotOpen {
        // 在306B上根据当前LAN口状态发送LAN口操作广播，其它型号等待1秒
        boolean isOpened = SystemOper.getInstance().checkEth0Powered();
        // On ST306B a LAN operation broadcast is sent, with closelan set to "no" when eth0 is
        // powered and "yes" when it is not; other models just sleep for one second.
        SystemOper.Product product = null;
        if (SystemOper.getInstance() != null) {
            product = SystemOper.getInstance().getProduct();
        }
        if (product != null && product == SystemOper.Product.ST306B) {
            if (isOpened) {
                Am.broadcast(new Am.Intent().setAction("com.ralvivan.lanoper").putExtra("closelan", "no"));
            } else {
                Am.broadcast(new Am.Intent().setAction("com.ralvivan.lanoper").putExtra("closelan", "yes"));
            }
        } else {
            SystemClock.sleep(1000);
        }

        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            throw e1;
        }

        // 记录现在的IP 掩码 DNS 的信息
        StNetCfgInfo info = new StNetCfgInfo();
        info.setIP(NCardManager.Eth0_2.ip());
        info.setNetmask(NCardManager.Eth0_2.netmask());
        info.setDNS1(NCardManager.getDns1OfSystem());
        info.setDNS2(NCardManager.getDns2OfSystem());
        info.setGateway(NCardManager.Eth0_2.gateway());

        // 1先断掉原来的网关
        SystemOper.getInstance().delEth0Gateway();
        SenterLog.d(TAG, "关闭当前网关");

        // 2设置PPPoE帐号与密码
        SystemOper.getInstance().setPPPoEParams(pppUser, pppPswd);
        SenterLog.d(TAG, "设置用户名密码");

        // 3启动PPPoE
        SystemOper.getInstance().startPPPoEDial();
        SenterLog.d(TAG, "启动底层PPPoE拨号");

        boolean pppoe_suc = false;

        long pppoe_wait_start = SystemClock.elapsedRealtime();

        // Unlike the ST327 routine, this wait lasts 20 s and ends early only on DialSuc, so a
        // NoDial state keeps it polling until the time runs out.
        while (SystemClock.elapsedRealtime() - pppoe_wait_start < 1000 * 20) {
            SystemOper.PPPoEState snapshot = SystemOper.getInstance().getPPPoEState();
            SenterLog.d(TAG, "PPPoE checked" + snapshot.id());
            if (snapshot == SystemOper.PPPoEState.DialSuc) {
                pppoe_suc = true;
                break;
            }
            // 休眠300毫秒
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }
        }

        if (1 == (pppoe_suc ? 1 : 0)) {
            SenterLog.d(TAG, "PPPoE OK");
            // Only DNS is applied on success; this routine sets no gateway.
            String strCurDns1 = NCardManager.PPPoE.dns1();
            String strCurDns2 = NCardManager.PPPoE.dns2();
            SenterLog.d(TAG, "DNS1 -" + strCurDns1);
            SenterLog.d(TAG, "DNS2 -" + strCurDns2);

            // 设置DNS1 DNS2
            NCardManager.setSystemDNS(strCurDns1, strCurDns2);
            SenterLog.d(TAG, "PPPoE OKed");

            return NCardManager.PppoeResult.EXIT_OK;
        }
        else {
            SenterLog.d(TAG, "pppoe---------failed");
            int exitNum = 0;
            long timeOfCRData = SystemClock.elapsedRealtime();

            // Uses the same error-code wait, restore step and result mapping as the ST327 routine.
            while (SystemClock.elapsedRealtime() - timeOfCRData < 1000 * 20) {
                SenterLog.d(TAG, "pppoe failed,checking for error code:" + exitNum);
                exitNum = SystemOper.getInstance().getPPPoEError();
                if (exitNum == 0) {
                    try {
                        Thread.sleep(300);// 休眠300毫秒
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                        throw e;
                    }
                    continue;
                } else {
                    SenterLog.d(TAG, "pppoe failed,checked error code " + exitNum);
                    break;
                }
            }
            SenterLog.d(TAG, "pppoe---------设置错误原因");

            // 恢复网关
            NCardManager.Eth0_2.gateway(info.getGateway());
            NCardManager.setSystemDNS(info.getDNS1(), info.getDNS2());// 恢复原来的系统DNS
            if (exitNum == 0) {
                new Exception().printStackTrace();
                return NCardManager.PppoeResult.EXIT_CONNECT_TIME;
            } else {
                return NCardManager.PppoeResult.values()[SystemOper.getInstance().getPPPoEError()];
            }
        }
    }

    /**
     * Hands the whole dial to one SystemOper call and maps its integer return code; it does not
     * save or restore the earlier gateway or DNS.
     */
    private static NCardManager.PppoeResult pppoe_327A(String pppUser, String pppPswd) throws InterruptedException, NICCannotOpen {
        try {
            NCardManager.NCardEnable();
        } catch (NICCannotOpen e1) {
            e1.printStackTrace();
            throw e1;
        }
        // resultIndex stays 0 for every code below 600, so a code from 0 to 599 that no case below
        // returns on ends as values()[0] if it passes the bound check.
        int resultIndex = 0;
        SenterLog.d(TAG, "启动底层PPPoE拨号");

        int exeState = SystemOper.getInstance().startPPPoEDial(pppUser, pppPswd);

        // The negative codes -225, -226 and -227 are only logged and fall through to the final
        // check, which turns them into EXIT_CONNECT_FAILED; -239 returns EXIT_CONNECT_TIME at
        // once.
        if (exeState < 0) {
            SenterLog.e(TAG, "内部错误-->" + Integer.toHexString(exeState));
            switch (exeState) {
                case -225:
                    SenterLog.e(TAG, "网卡没开");
                    break;
                case -226:
                    SenterLog.e(TAG, "写入PPPoE账号失败");
                    break;
                case -227:
                    SenterLog.e(TAG, "开始PPPoE账号失败");
                    break;
                case -239:
                    return NCardManager.PppoeResult.EXIT_CONNECT_TIME;
                default:

            }
        } else if (exeState >= 0 && exeState < 600) {
            SenterLog.d(TAG, "自定义协议-->" + exeState);
            switch (exeState) {
                case 0:
                    return NCardManager.PppoeResult.EXIT_OK;
                case 4:
                    return NCardManager.PppoeResult.EXIT_CONNECT_FAILED;
                default:
                    break;
            }
        } else {
            // Only codes of 600 and above set resultIndex to the code itself.
            resultIndex = exeState;
        }
        // Other negative codes and codes at or beyond the number of PppoeResult constants all end as
        // EXIT_CONNECT_FAILED.
        if (exeState >= NCardManager.PppoeResult.values().length || exeState < 0) {
            return NCardManager.PppoeResult.EXIT_CONNECT_FAILED;
        }
        return NCardManager.PppoeResult.values()[resultIndex];
    }
}
