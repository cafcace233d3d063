/*
 * Turns "tcapi show XPON_Common" output into a GponAuthStatus holding one of three
 * register/authentication states. The phyStatus and trafficStatus values default to "down" and are
 * read from CRLF-separated lines. Physical down means unregistered, up with traffic down means
 * registered but not authenticated, and both up means fully authenticated. Empty output raises
 * ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class CmdGGetGPONAuthStatus implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.G_GET_AUTHSTATUS.ordinal();
            cmd2.name = Cmd1Enum.G_GET_AUTHSTATUS.toString();
            // Same attribute value as the other G-prefixed commands here; the EG and E ones use
            // 196608.
            cmd2.attribute = 65536;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        // Remains the result when phyStatus contains neither "down" nor "up", or when traffic is
        // unrecognised while phy is up.
        gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(msg))
            throw new ParseException("命令没有返回", 0);
        String value;
        String phyStatus = "down";
        String trafficStatus = "down";
        // Only "\r\n" separates lines. A repeated key is overwritten by its later line, and a line
        // containing both names counts as phyStatus.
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
        // Because contains checks "down" first, a value with both words is treated as down. For
        // example, phyStatus=up and trafficStatus=up give ONU_REGISTERED_AUTHENTICATED.
        if (phyStatus.contains("down")) {
            gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        } else if (phyStatus.contains("up")) {
            if (trafficStatus.contains("down")) {
                gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
            } else if (trafficStatus.contains("up")) {
                gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String genCmd(Object... params) {
        return "tcapi show XPON_Common";
    }
}
