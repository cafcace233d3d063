/*
 * Registers a command that asks the device for its LAN bind mode and turns the text reply into an
 * OnuConst.SimulationMode. register builds a Cmd2Impl entry keyed by the EG_GET_LANMODE ordinal
 * and name, with this object as its handler. Through that entry the manager can call genCmd for
 * the fixed command text and parse for the reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class CmdEGGetLANMode implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_LANMODE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_LANMODE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return OnuConst.SimulationMode
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // INTERNET is the default, returned when the reply has lines but none of them names a bind
        // mode or a failure.
        OnuConst.SimulationMode result = OnuConst.SimulationMode.INTERNET;
        if (!TextUtils.isEmpty(str)) {
            String[] res = str.split("\r\n");
            if (res.length > 0) {
                for (String line : res) {
                    // A failure line stops the scan and yields UNKNOWN even if a bindmode line
                    // follows it. A bindmode line before it returns first.
                    if (line.contains("fttxcmd failed")) {
                        result = OnuConst.SimulationMode.UNKNOWN;
                        break;
                    }
                    if (line.contains("fttxcmd success")) {

                    } else if (line.contains("bindmode 0 none")) {
                        return (V) OnuConst.SimulationMode.NONE;
                    } else if (line.contains("bindmode 1 internet")) {
                        return (V) OnuConst.SimulationMode.INTERNET;

                    } else if (line.contains("bindmode 2 iptv")) {//2是iptv
                        return (V) OnuConst.SimulationMode.IPTV;

                    }
                }
                return (V) result;

            }

        }
        throw new ParseException("命令没有返回", 0);

    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 wancdbg getbindmode";
    }


}
