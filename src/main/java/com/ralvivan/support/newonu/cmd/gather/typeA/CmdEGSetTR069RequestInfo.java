/*
 * Writes the connection-request user and password from a Tr069Config. genCmd formats both fields
 * into the command, and parse reports success as a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test setitmsconnrequest &lt;username&gt; &lt;password&gt;
 * <p>
 * 由 CmdEGGetTR069RequetInfo 读回
 */
class CmdEGSetTR069RequestInfo implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id comes from EG_SET_TR069REQUEST_INFO's position in Cmd1Enum.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_TR069REQUEST_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_SET_TR069REQUEST_INFO.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Returns true only for a reply containing "success" but not "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // One argument is required, and it must be a Tr069Config.
        Tr069Config config = (Tr069Config) BaseOnuTool.checkParams(1, param)[0];
        // Neither field is validated, so a null field is sent as "null". For example, user "u" and
        // password "p" give "... setitmsconnrequest u p".
        return String.format("sendcmd 71 othertest tr069test setitmsconnrequest %s %s",
                config.getRequestUser(), config.getRequestPassword());
    }
}
