/*
 * Reads the access type parameter. genCmd queries DeviceInfo.AccessType via mdm getpv, and parse
 * returns, as a String, the text after '=' on the first non-empty line containing Param value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetTAccessType implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            // The id is the Cmd1Enum ordinal, so changing the enum's order changes this id.
            cmd.id = Cmd1Enum.EG_GET_ACCESS_TYPE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_ACCESS_TYPE.toString();
            cmd.attribute = 196608;
            // No waitTime is assigned here, so the Cmd2Impl default applies.
            cmd.command = CmdEGGetTAccessType.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        // An empty reply and a reply with no Param value line both end in the ParseException
        // below.
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temp = strExecuteResult.split("\r\n");
            for (String s : temp) {
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    return (V) BaseOnuTool.getValue(s, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AccessType";
    }
}
