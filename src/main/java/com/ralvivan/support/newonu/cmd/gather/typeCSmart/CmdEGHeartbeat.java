/*
 * Sends a bare carriage return as a keep-alive and reports whether the terminal answered. An empty
 * reply yields Boolean.FALSE and any other reply is judged by retEmptyParse; it registers as
 * EG_HEARTBEAT with a waitTime of 5 * 1000 rather than the 17 * 1000 of the other commands.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGHeartbeat implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_HEARTBEAT.ordinal();
        cmd.name = Cmd1Enum.EG_HEARTBEAT.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        cmd.waitTime = 5 * 1000;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        // This check comes first, so null or "" never reaches retEmptyParse.
        if (TextUtils.isEmpty(result)) return (V) Boolean.FALSE;
        return (V) HisenseTool.retEmptyParse(result);
    }

    @Override
    public String genCmd(Object... objects) {
        return "\r";
    }
}
