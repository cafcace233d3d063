package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * Reads the GPON registration state and reduces it to a GponAuthStatus holding a RegStatus and an
 * overall auth state.
 */
class CmdGGetGPONAuthStatus implements ICommand {
    public void register(CommandManager registerer) {
        // A null registerer is ignored silently; the other commands here would throw instead.
        if (null == registerer)
            return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.G_GET_AUTHSTATUS.ordinal();
        cmd.name = Cmd1Enum.G_GET_AUTHSTATUS.toString();
        cmd.attribute = 0x10000;
        cmd.waitTime = 17000;
        cmd.command = this;
        registerer.register(cmd);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V parse(String rawRetString) throws ParseException {
        GponAuthStatus processingOnuProductInfo = new GponAuthStatus();
        // This default holds unless a RegState line carries a 5, which is the only path to the
        // registered state.
        processingOnuProductInfo.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        String[] infos = rawRetString.split("\r\n");
        for (String line : infos) {
            if (TextUtils.isEmpty(line))
                continue;
            if (line.contains("gpon Onu RegState")) {
                String statusNum = BaseOnuTool.getDigit(line);
                // No digit from 1 to 8, such as "0" or "9", leaves REG_INIT.
                GponAuthStatus.RegStatus status = GponAuthStatus.RegStatus.REG_INIT;
                // The digits are tested in the order 1 to 8 with contains, so the earliest wins:
                // "51" gives REG_INIT, not REG_OPERATION.
                if (statusNum.contains("1")) {
                    status = GponAuthStatus.RegStatus.REG_INIT;
                } else if (statusNum.contains("2")) {
                    status = GponAuthStatus.RegStatus.REG_STANDBY;
                } else if (statusNum.contains("3")) {
                    status = GponAuthStatus.RegStatus.REG_SN;
                } else if (statusNum.contains("4")) {
                    status = GponAuthStatus.RegStatus.REG_RANGING;
                } else if (statusNum.contains("5")) {
                    status = GponAuthStatus.RegStatus.REG_OPERATION;
                    processingOnuProductInfo
                            .setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                } else if (statusNum.contains("6")) {
                    status = GponAuthStatus.RegStatus.REG_POPUP;
                } else if (statusNum.contains("7")) {
                    status = GponAuthStatus.RegStatus.REG_EMERGENCY_STOP;
                } else if (statusNum.contains("8")) {
                    status = GponAuthStatus.RegStatus.REG_INVALID_STATE;
                }
                // With several RegState lines the last sets regStatus, but a registered auth
                // state, once set, is never reset.
                processingOnuProductInfo.setRegStatus(status);
            }
        }
        return (V) processingOnuProductInfo;
    }

    @Override
    public String genCmd(Object... args) {
        // args could be null
        return "sendcmd 71 pondbg getponlinkstate";
    }
}
