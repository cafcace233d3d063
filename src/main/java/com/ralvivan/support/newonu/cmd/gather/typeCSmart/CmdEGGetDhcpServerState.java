/*
 * Reads the LAN DHCP type setting and reports it as a Boolean that is false only when the setting
 * reads as 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetDhcpServerState implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {

        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_DHCP_STATE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_DHCP_STATE.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        if (TextUtils.isEmpty(paramAsString)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // getDigit runs over the whole reply, not over a single line.
            String state = BaseOnuTool.getDigit(paramAsString);
            // Only exactly "0" gives false. Any other string gives true, and so does null, since
            // equalsIgnoreCase returns false for it.
            if ("0".equalsIgnoreCase(state)) {
                return (V) Boolean.valueOf(false);
            } else {
                return (V) Boolean.valueOf(true);
            }
        }
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "tcapi get Lan_Dhcp type";
    }
}
