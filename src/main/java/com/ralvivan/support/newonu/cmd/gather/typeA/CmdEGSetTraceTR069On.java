/*
 * Turns TR069 tracing on with a fixed command. parse returns a Boolean built from the reply text.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 打开 TR069 跟踪
 * <p>
 * sendcmd 71 othertest trace tr069 on
 */
class CmdEGSetTraceTR069On implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_TRACE_TR069_ON's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_TRACE_TR069_ON.ordinal();
        cmd.name = Cmd1Enum.EG_SET_TRACE_TR069_ON.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // A null or empty reply throws ParseException; otherwise the result is true only for
        // "success" without "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // Arguments are ignored.
        return "sendcmd 71 othertest trace tr069 on";
    }
}
