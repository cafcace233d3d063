/*
 * Registers a command that prints the base MAC address and returns whatever the getMac helper
 * extracts from the reply, cast to the caller's type.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetBaseMac implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {

        // With a null manager the command is simply not registered.
        if (null == cmdManager)
            return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.E_GET_BASE_MAC.ordinal();
        cmd.name = Cmd1Enum.E_GET_BASE_MAC.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        return (V) HisenseTool.getMac(paramAsString);
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        // The command text is fixed and the arguments are not used.
        return "prolinecmd macshow";
    }
}
