/*
 * Writes the EPON MAC from one String argument. formatParam builds the command, and parse turns
 * the reply into a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 设置 EPON MAC, 由 CmdEGetMac 读回
 * <p>
 * setmac 1 32 &lt;mac&gt;
 */
class CmdESetMac implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        // The id comes from E_SET_MAC's ordinal; the attribute is 0x20000, unlike the EG commands.
        cmd.id = Cmd1Enum.E_SET_MAC.ordinal();
        cmd.name = Cmd1Enum.E_SET_MAC.toString();
        cmd.attribute = 0x20000;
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
        // The MAC is inserted verbatim after "setmac 1 32"; an empty value throws RuntimeException
        // naming "mac".
        return ZTEOnuTool.formatParam("setmac 1 32 %s", "mac", param);
    }
}
