/*
 * Registers the delete-WAN command for both PON types. It formats one instance id into the command
 * text through ZTEOnuTool.formatParam and returns the result of ZTEOnuTool.retStandardParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 按 WAN InstID 删除 WAN
 * <p>
 * sendcmd 71 wancdbg deltestwan &lt;wan InstID&gt;
 */
class CmdEGDelWanInstance implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_DEL_WAN_INSTANCE.ordinal();
        cmd.name = Cmd1Enum.EG_DEL_WAN_INSTANCE.toString();
        cmd.attribute = 196608;
        // waitTime keeps the 17000 ms default.
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // retStandardParse yields a boolean, as CmdEGCreateWan also uses it, so the caller
        // receives a Boolean.
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        return ZTEOnuTool.formatParam("sendcmd 71 wancdbg deltestwan %s", "wan InstID", param);
    }
}
