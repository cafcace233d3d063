/*
 * Reads the CPE software version. genCmd builds an mdm getpv query for the
 * DeviceInfo.SoftwareVersion parameter, register files the command with the CommandManager, and
 * parse pulls the value out of the reply.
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

class CmdEGGetCPESoftwareVersion implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        // A null manager is skipped without any error, so nothing is registered.
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            // The id is the enum ordinal, so reordering Cmd1Enum changes the id this command
            // registers under.
            cmd.id = Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION.ordinal();
            cmd.name = Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetCPESoftwareVersion.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        Map<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temp = strExecuteResult.split("\r\n");
            for (String s : temp) {
                // Only the first non-empty line containing Param value is used, and its text after
                // '=' is returned as a String. Output without such a line falls through to the
                // ParseException.
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    return (V) BaseOnuTool.getValue(s, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.SoftwareVersion";
    }
}
