/*
 * Reads the ACS connection request password from ManagementServer.ConnectionRequestPassword via
 * mdm getpv. parse returns the text after '=' on the first non-empty Param value line as a String.
 * It throws ParseException when the reply is empty or lacks that line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetTR069ACSConnectionRequestPassword implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        // A null manager leaves the command unregistered without any error.
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            cmd.attribute = 196608;
            // No waitTime is set, so the Cmd2Impl default applies.
            cmd.command = CmdEGGetTR069ACSConnectionRequestPassword.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temp = strExecuteResult.split("\r\n");
            for (String s : temp) {
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    // Later Param value lines are ignored because the method returns on the first
                    // one.
                    return (V) BaseOnuTool.getValue(s, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword";
    }
}
