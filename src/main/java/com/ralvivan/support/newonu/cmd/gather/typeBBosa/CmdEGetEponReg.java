/*
 * Sends "epon status" and reads the reply into an EponAuthStatus that reports whether the EPON
 * link is registered and authenticated. parse starts from the unregistered state and lets each
 * matching line overwrite it, so the last recognised line decides the result. An empty reply
 * throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class CmdEGetEponReg implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.E_GET_EPON_REG.ordinal();
            command.name = Cmd1Enum.E_GET_EPON_REG.toString();
            // No waitTime is set here, so the command keeps whatever value a new Cmd2Impl carries.
            command.attribute = 131072;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        if (TextUtils.isEmpty(originalStr)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] split = originalStr.split("\r\n");
            EponAuthStatus eponAuthStatus = new EponAuthStatus();
            // This default holds when no line mentions a known state, e.g. a reply made only of
            // unrelated lines.
            eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
            for (String string : split) {
                if (TextUtils.isEmpty(string))
                    continue;
                // The checks are case-sensitive substring tests, and "Up" is tested first within a
                // line. Lines "Up" then "NoLink" end unregistered, while "NoLink" then "Up" end
                // registered. A line matching none of the tests leaves the state as it was.
                if (string.contains("Up"))
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                else if (string.contains("NoLink")) {
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                } else if (string.contains("Error")) {
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                } else if (string.contains("Disabled")) {
                    eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                }
            }
            return (V) eponAuthStatus;
        }
    }

    @Override
    public String genCmd(Object... params) {
        return "epon status";
    }

}
