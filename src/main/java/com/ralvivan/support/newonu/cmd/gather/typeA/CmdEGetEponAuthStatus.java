/*
 * Reads the EPON registration and authentication state. parse starts from "unregistered" and moves
 * to one of the registered states when a matching line carries code 1 or 2. Unlike the LOID state
 * read, a reply without the key line still yields a result.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * sendcmd 71 pondbg getponlinkstate
 * <p>
 * epon Onu AuthState: 0 未注册, 1 已注册未认证, 2 已注册已认证
 */
class CmdEGetEponAuthStatus implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // Registered with attribute 0x20000 rather than 196608, and given a waitTime of 17000,
        // which is the only one shown here.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.E_GET_AUTHSTATUS.ordinal();
        cmd.name = Cmd1Enum.E_GET_AUTHSTATUS.toString();
        cmd.attribute = 0x20000;
        cmd.waitTime = 17000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Only a null or empty reply throws; any other text returns a status.
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        EponAuthStatus status = new EponAuthStatus();
        // This is the default when no line matches or its code is neither 1 nor 2.
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // Every matching line is examined, so the last line with code 1 or 2 decides the result. A
        // later line with code 0 does not reset an earlier state.
        for (String line : str.split("\r\n")) {
            if (line.contains("epon Onu AuthState")) {
                String state = ZTEOnuTool.getDigit(line);
                // Codes are compared as strings, so "01" or " 1" would not match.
                if ("1".equals(state)) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
                } else if ("2".equals(state)) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                }
            }
        }
        // Unchecked cast: the caller's V must accept EponAuthStatus.
        return (V) status;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getponlinkstate";
    }
}
