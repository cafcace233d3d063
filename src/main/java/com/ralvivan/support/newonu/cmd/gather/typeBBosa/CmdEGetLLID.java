/*
 * Runs "eponctl llid 0" in a shell session and returns the LLID value read from the reply. genCmd
 * enters sh, runs the query and exits. parse looks through the CRLF-separated lines for the first
 * one holding "llid:".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGetLLID implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.E_GET_PON_INFO_LLID.ordinal();
            command.name = Cmd1Enum.E_GET_PON_INFO_LLID.toString();
            command.attribute = 131072;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        if (!TextUtils.isEmpty(originalStr)) {
            String[] split = originalStr.split("\r\n");
            for (String string : split) {
                if (!TextUtils.isEmpty(string) && string.contains("llid:")) {
                    String[] split2 = string.split(" ");
                    // The line is split on single spaces, and the second token goes to
                    // BaseOnuTool.getValue with ":"; e.g. "llid: 5" gives tokens "llid:" and "5".
                    // A matching line with no space is skipped, and if no line qualifies a
                    // ParseException is thrown.
                    if (split2.length >= 2)
                        return (V) BaseOnuTool.getValue(split2[1], ":");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... params) {
        return "sh\r\neponctl llid 0\r\nexit";
    }

}
