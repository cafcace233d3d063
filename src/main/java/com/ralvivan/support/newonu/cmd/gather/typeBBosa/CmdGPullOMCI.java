/*
 * Sends "omci capture control --state on --overwrite y" and registers under the G_SET_OMCI_DEBUG
 * id, which does not match the class name. parse ignores the reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdGPullOMCI implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.G_SET_OMCI_DEBUG.ordinal();
            cmd.name = Cmd1Enum.G_SET_OMCI_DEBUG.toString();
            cmd.attribute = 65536;
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        return "omci capture control --state on --overwrite y";
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {
        // The reply is never passed on, so its content cannot change the outcome; the result is
        // whatever BroadcomTool.retStandardParse makes of the constant "SUCCESS".
        return (V) BroadcomTool.retStandardParse("SUCCESS");
    }
}
