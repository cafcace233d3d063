/*
 * Sets the LAN bind mode from an OnuConst.SimulationMode. genCmd translates the enum constant into
 * the numeric code the command takes, and parse reports success through the shared reply rule.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * sendcmd 71 wancdbg setbindmode &lt;0|1|2&gt;
 * <p>
 * 0 none, 1 internet, 2 iptv, 与 CmdEGGetLANMode 读到的 bindmode 相同
 */
class CmdEGSetLANMode implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_LANMODE's ordinal.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_LANMODE.ordinal();
        cmd.name = Cmd1Enum.EG_SET_LANMODE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // A single argument is cast to SimulationMode; another type throws ClassCastException, and
        // a null mode makes the switch throw NullPointerException.
        OnuConst.SimulationMode mode = (OnuConst.SimulationMode) BaseOnuTool.checkParams(1, param)[0];
        int bindMode;
        // The codes must match the 0/1/2 read back by CmdEGGetLANMode. For example, IPTV gives
        // "sendcmd 71 wancdbg setbindmode 2".
        switch (mode) {
            case NONE:
                bindMode = 0;
                break;
            case INTERNET:
                bindMode = 1;
                break;
            case IPTV:
                bindMode = 2;
                break;
            // Any SimulationMode constant beyond these three is refused rather than sent with an
            // invented code.
            default:
                throw new RuntimeException("不支持的仿真模式:" + mode);
        }
        return "sendcmd 71 wancdbg setbindmode " + bindMode;
    }
}
