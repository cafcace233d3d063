/*
 * Registers an LLID command that sends only a carriage return and whose parse ignores the reply,
 * always giving the same value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetLLID implements ICommand {

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_LLID.ordinal();
            cmd.name = Cmd1Enum.EG_GET_LLID.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        // The command text is a bare carriage return, with no query attached.
        return "\r";
    }

    /**
     * Returns "6" for any input, even null or empty. Unlike the other commands, this parse
     * therefore never throws ParseException.
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // fixed value, the response is not read
        return (V) "6";
    }
}
