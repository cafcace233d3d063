/*
 * Sets the authentication name from a single String argument. formatParam rejects empty input, and
 * parse reports the reply as a success Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 设置认证名
 * <p>
 * sendcmd 71 othertest tr069test setauthname &lt;auth name&gt;
 */
class CmdEGSetAuthName implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id comes from EG_SET_AUTH_NAME's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_AUTH_NAME.ordinal();
        cmd.name = Cmd1Enum.EG_SET_AUTH_NAME.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Returns true only for a reply containing "success" and no "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // The label "auth name" appears only in the error text. For example, "user01" yields
        // "sendcmd 71 othertest tr069test setauthname user01".
        return ZTEOnuTool.formatParam("sendcmd 71 othertest tr069test setauthname %s", "auth name", param);
    }
}
