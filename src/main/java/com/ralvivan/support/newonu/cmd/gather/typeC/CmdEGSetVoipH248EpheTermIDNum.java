/*
 * Writes the EphemeralTermIDNum field of VoIPH248_Common through "tcapi set", taking the number
 * from a VoIP bean. The command registers with the manager under
 * EG_SET_VOIDH248_EPHEMERALTERMIDNUM, and its reply is handed to retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGSetVoipH248EpheTermIDNum implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // A null manager registers nothing and raises no error.
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            // The id is the constant's ordinal, so reordering Cmd1Enum changes the id this command
            // registers under.
            cmd2.id = Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal();
            cmd2.name = Cmd1Enum.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.toString();
            cmd2.attribute = 196608;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // Only element 0 of what checkParams(1, params) returns is used. A null bean throws
        // IllegalStateException with no message. A bean holding 8 gives "tcapi set VoIPH248_Common
        // EphemeralTermIDNum 8".
        VoIP voIP = (VoIP) BaseOnuTool.checkParams(1, params)[0];
        if (voIP != null) {
            return String.format("tcapi set VoIPH248_Common EphemeralTermIDNum %d", voIP.getVoIPH248EphemeralTermIDNum());
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        return HisenseTool.retEmptyParse(msg);
    }
}
