/*
 * Runs "tcapi show XPON_Common" and reduces its output to one of three register/authentication
 * states in an EponAuthStatus. parse reads the phyStatus and trafficStatus values from
 * CRLF-separated lines, both defaulting to "down", then maps the pair. Physical down means
 * unregistered, physical up with traffic down means registered but unauthenticated, and both up
 * means registered and authenticated. Empty output is a ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class CmdEGetEponAuthStatus implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.E_GET_AUTHSTATUS.ordinal();
            cmd2.name = Cmd1Enum.E_GET_AUTHSTATUS.toString();
            cmd2.attribute = 196608;
            cmd2.waitTime = 17 * 1000;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        EponAuthStatus eponAuthStatus = new EponAuthStatus();
        // This default survives when phyStatus holds neither "down" nor "up", or when phy is up
        // and trafficStatus holds neither.
        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(msg))
            throw new ParseException("命令没有返回", 0);
        String value;
        String phyStatus = "down";
        String trafficStatus = "down";
        // Lines split only on "\r\n". A line naming both keys only sets phyStatus, and when a key
        // repeats, its last line wins.
        String[] strings = msg.split("\r\n");
        for (String item : strings) {
            if (!TextUtils.isEmpty(item)) {
                if (item.contains("phyStatus")) {
                    value = BaseOnuTool.getValue(item, "=");
                    phyStatus = value;
                } else if (item.contains("trafficStatus")) {
                    value = BaseOnuTool.getValue(item, "=");
                    trafficStatus = value;
                }
            }
        }
        // "down" is tested before "up" with contains, so a value holding both counts as down. For
        // example, phyStatus=up and trafficStatus=down give ONU_REGISTERED_UNAUTHENTICATED.
        if (phyStatus.contains("down")) {
            eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        } else if (phyStatus.contains("up")) {
            if (trafficStatus.contains("down")) {
                eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            } else if (trafficStatus.contains("up")) {
                eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }
        }
        return (V) eponAuthStatus;
    }

    @Override
    public String genCmd(Object... params) {
        // Takes no parameters; the GPON status command sends this same show command.
        return "tcapi show XPON_Common";
    }
}
