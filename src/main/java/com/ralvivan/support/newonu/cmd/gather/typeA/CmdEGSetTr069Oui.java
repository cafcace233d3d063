/*
 * Sets the TR069 vendor OUI from one String argument. formatParam builds the command, and
 * retStandardParse turns the reply into a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 设置 TR069 厂商 OUI
 * <p>
 * sendcmd 71 othertest tr069test setoui &lt;tr069 oui&gt;
 */
class CmdEGSetTr069Oui implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_TR069_OUI's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_TR069_OUI.ordinal();
        cmd.name = Cmd1Enum.EG_SET_TR069_OUI.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Returns true only for "success" without "fail"; an empty reply throws ParseException.
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // For example, "00AA11" gives "sendcmd 71 othertest tr069test setoui 00AA11"; an empty
        // value throws RuntimeException naming "tr069 oui".
        return ZTEOnuTool.formatParam("sendcmd 71 othertest tr069test setoui %s", "tr069 oui", param);
    }
}
