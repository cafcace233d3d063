/*
 * Builds a tcapi command that turns the DHCPRealy flag of a caller-given node on or off, then
 * commits and saves. The command registers under EG_SET_WAN_DHCP_REALY_STATE, and the reply goes
 * through retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;
import java.util.Locale;

class CmdEGSetWanDhcpRealyState implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.EG_SET_WAN_DHCP_REALY_STATE.ordinal();
            cmd2.name = Cmd1Enum.EG_SET_WAN_DHCP_REALY_STATE.toString();
            cmd2.attribute = 196608;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // params[1] is unboxed, so null throws NullPointerException and a non-Boolean throws
        // ClassCastException. The flag is written as "Yes"/"No", not the "1"/"0" that DHCPEnable
        // takes.
        boolean dhcp = (boolean) params[1];
        String enable = dhcp ? "Yes" : "No";
        String path = (String) params[0];
        // Three CRLF-separated commands travel in one string. For path "P" and true they are
        // "tcapi set P DHCPRealy Yes", then "tcapi commit", then "tcapi save".
        String format_commit =
                String.format(Locale.ENGLISH, "tcapi set %s DHCPRealy %s", path, enable)
                        + "\r\ntcapi commit\r\ntcapi save";
        return format_commit;
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        return HisenseTool.retEmptyParse(msg);
    }
}
