/*
 * Reads the test mode with the testmode command and turns it into a SimulationMode. parse returns
 * at the first line containing a 0 or 1 character, and falls back to INTERNET when no line does.
 * Only an empty reply throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;

import java.text.ParseException;

class CmdEGGetSimulationMode implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_SIMULATION_MODE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_SIMULATION_MODE.toString();
            cmd.attribute = 196608;
            // No waitTime is set, so the Cmd2Impl default applies.
            cmd.command = CmdEGGetSimulationMode.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }

        SimulationMode mode = SimulationMode.INTERNET;

        String[] temp = strExecuteResult.split("\r\n");
        if (temp.length > 0) {
            for (String s : temp) {
                // The 0 check comes first on each line, so a line such as "10" yields INTERNET.
                // Lines are taken in order, so an earlier line containing only 1 yields IPTV
                // first.
                if (s.contains("0")) {
                    return (V) SimulationMode.INTERNET;
                }
                if (s.contains("1")) {
                    return (V) SimulationMode.IPTV;
                }
            }
        }
        return (V) mode;
    }

    @Override
    public String genCmd(Object... parameters) {
        return "testmode";
    }
}
