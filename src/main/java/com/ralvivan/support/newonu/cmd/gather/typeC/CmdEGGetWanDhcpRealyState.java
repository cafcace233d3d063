/*
 * Reads the DHCPRealy attribute of a caller-chosen tcapi node and reports it as a Boolean.
 * register binds the command to EG_GET_WAN_DHCP_REALY_STATE. genCmd needs the node name as its
 * first argument, and parse turns the reply into true or false.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetWanDhcpRealyState implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_WAN_DHCP_REALY_STATE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_WAN_DHCP_REALY_STATE.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public String genCmd(Object... args) {
        // args must hold at least one element, and that first element must be a String; otherwise
        // the index or the cast throws.
        return String.format("tcapi get %s DHCPRealy", (String) args[0]);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Only a getDigit result of No, in any case, gives false; every other result gives true.
        if ("No".equalsIgnoreCase(BaseOnuTool.getDigit(in))) {
            return (V) (Boolean) false;
        }
        return (V) (Boolean) true;
    }
}
