/*
 * Reads the ACS connection request username from ManagementServer.ConnectionRequestUsername via
 * mdm getpv. parse returns the text after '=' on the first non-empty Param value line as a String.
 * Empty output, or output without such a line, raises ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class CmdEGGetTR069ACSConnectionRequestUsername implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            // The id is the Cmd1Enum ordinal, so reordering that enum changes which id this
            // command registers under.
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            cmd.attribute = 196608;
            // Without a waitTime assignment, the Cmd2Impl default applies.
            cmd.command = CmdEGGetTR069ACSConnectionRequestUsername.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        Map<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temp = strExecuteResult.split("\r\n");
            for (String s : temp) {
                // Blank lines are skipped before the contains test, and the loop returns on the
                // first match.
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    return (V) BaseOnuTool.getValue(s, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername";
    }
}
