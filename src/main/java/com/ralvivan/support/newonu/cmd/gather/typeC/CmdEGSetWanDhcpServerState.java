/*
 * Builds a tcapi command that writes the DHCPEnable flag of a caller-given node, registered under
 * EG_SET_WAN_DHCP_STATE, with the reply sent to retEmptyParse. Unlike the DHCPRealy command, it
 * appends no commit or save.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;
import java.util.Locale;

class CmdEGSetWanDhcpServerState implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.EG_SET_WAN_DHCP_STATE.ordinal();
            cmd2.name = Cmd1Enum.EG_SET_WAN_DHCP_STATE.toString();
            cmd2.attribute = 196608;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // params[1] is unboxed, so a null or non-Boolean value there throws. true maps to "1" and
        // false to "0".
        boolean dhcp = (boolean) params[1];
        String enable = dhcp ? "1" : "0";
        String path = (String) params[0];
        // The path is inserted unquoted, exactly as given. For path "P" and false the result is
        // "tcapi set P DHCPEnable 0".
        return String.format(Locale.ENGLISH, "tcapi set %s DHCPEnable %s", path, enable);
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        return HisenseTool.retEmptyParse(msg);
    }
}
