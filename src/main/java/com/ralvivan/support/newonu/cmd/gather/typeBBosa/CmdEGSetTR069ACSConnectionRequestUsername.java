/*
 * Registers and builds the command that writes the TR-069 connection request username with "mdm
 * setpv". The username is the only parameter and is placed verbatim after the parameter path once
 * it is checked for line breaks. The reply goes to BroadcomTool.retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGSetTR069ACSConnectionRequestUsername implements ICommand {
    public static final String TAG = CmdEGSetTR069ACSConnectionRequestUsername.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            // id is the enum constant's ordinal and name is its toString, so both follow that one
            // constant. The id shifts if Cmd1Enum is reordered.
            command.id = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            command.name = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            command.attribute = 196608;
            command.waitTime = 17 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public String genCmd(Object... params) {
        params = BaseOnuTool.checkParams(1, params);
        String username = (String) params[0];
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername %s", requireSingleLine(username));
    }

    /**
     * Throws for a value containing CR or LF, since the command is a single line and a break would
     * end it early. Null is returned as is, and String.format then writes it as null.
     */
    private static String requireSingleLine(String value) {
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("value must not contain line breaks");
        }
        return value;
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        return BroadcomTool.<V>retEmptyParse(originalStr);
    }

}
