/*
 * Reads the serial number with "prolinecmd xponsn display" and returns the text
 * BaseOnuTool.getValue takes after ":" on the first line containing "XponSN:". It registers under
 * G_GET_GPON_SN and ignores its parameters.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGGetGPONSN implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.G_GET_GPON_SN.ordinal();
            cmd2.name = Cmd1Enum.G_GET_GPON_SN.toString();
            cmd2.attribute = 65536;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        String value = "";
        if (!TextUtils.isEmpty(msg)) {
            String[] strings = msg.split("\r\n");
            for (String item : strings) {
                // The first matching line returns at once; later lines are not examined.
                if (!TextUtils.isEmpty(item) && item.contains("XponSN:")) {
                    value = BaseOnuTool.getValue(item, ":");
                    return (V) value;
                }
            }
        }
        // Empty output, or output with no "XponSN:" line, ends in a ParseException at offset 0,
        // never an empty string.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... params) {
        return "prolinecmd xponsn display";
    }
}
