/*
 * Switches mapping of the optical port to a LAN port. genCmd turns a Boolean argument into the 1
 * or 0 the command expects, and parse reports success as a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * 光口映射到 LAN 口的开关
 * <p>
 * sendcmd 71 wancdbg setmaplan &lt;1|0&gt;
 */
class CmdEGSetOpticalMapping2Lan implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_OPTICAL_MAPPING_2_LAN's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_OPTICAL_MAPPING_2_LAN.ordinal();
        cmd.name = Cmd1Enum.EG_SET_OPTICAL_MAPPING_2_LAN.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // Returns true only when the reply contains "success" and no "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // The argument must be a Boolean; a null value fails when it is unboxed with
        // NullPointerException.
        boolean on = (Boolean) BaseOnuTool.checkParams(1, param)[0];
        // For example, true gives "sendcmd 71 wancdbg setmaplan 1".
        return "sendcmd 71 wancdbg setmaplan " + (on ? 1 : 0);
    }
}
