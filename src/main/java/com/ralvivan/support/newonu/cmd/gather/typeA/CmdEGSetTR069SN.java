/*
 * Sets the TR069 serial number from one String argument. Empty input is refused before the command
 * is built, and the reply becomes a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 设置 TR069 序列号
 * <p>
 * sendcmd 71 othertest tr069test setsn &lt;tr069 sn&gt;
 */
class CmdEGSetTR069SN implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_TR069_SN's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_TR069_SN.ordinal();
        cmd.name = Cmd1Enum.EG_SET_TR069_SN.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Returns true only when the reply contains "success" and no "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // A null or empty SN throws RuntimeException naming "tr069 sn"; otherwise it replaces %s
        // verbatim.
        return ZTEOnuTool.formatParam("sendcmd 71 othertest tr069test setsn %s", "tr069 sn", param);
    }
}
