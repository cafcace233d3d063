/*
 * Finds the LAN interface name reported by the bs /b/e port listing, falling back to lan0. genCmd
 * sends a three-line script, and parse looks for the first line containing "index : lan".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetMappingLan implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_MAPPING_LAN.ordinal();
            cmd.name = Cmd1Enum.EG_GET_MAPPING_LAN.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetMappingLan.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        // parse never throws: an empty reply and a reply without a matching line both return the
        // default "lan0".
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temps = strExecuteResult.split("\r\n");
            for (String temp : temps) {
                if (temp.contains("index : lan")) {
                    // The text after ':' is trimmed of surrounding spaces before it is returned as
                    // a String.
                    String value = BaseOnuTool.getValue(temp, ":").trim();
                    return (V) value;
                }
            }
        }
        return (V) "lan0";
    }

    @Override
    public String genCmd(Object... parameters) {
        // The commands are joined with CRLF so each is sent as its own line: sh opens a shell, the
        // port listing runs there, and exit leaves it.
        String cmd = "sh\r\n" + "bs /b/e port\r\n" + "exit\r\n";
        return cmd;
    }
}
