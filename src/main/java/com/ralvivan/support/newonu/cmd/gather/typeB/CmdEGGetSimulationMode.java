/*
 * Registers the testmode query with the command manager and turns the device's reply into a
 * SimulationMode, either INTERNET or IPTV. register has to run before the manager can send the
 * command. genCmd supplies the fixed text sent to the device, and parse reads the lines that come
 * back.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 查询IPTV或网络版测试链路模式
 */
class CmdEGGetSimulationMode implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_SIMULATION_MODE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_SIMULATION_MODE.toString();
            // 3 times 65536 is 196608, which puts the value 3 in the bits above the low 16; each
            // command in these files registers with this same value.
            cmd.attribute = 65536 * 3;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    /**
     * testmode
     * 0
     * 3546C5D #
     */
    @Override
    public <V> V parse(String rsp) throws ParseException {
        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }
        // INTERNET is the result when no line holds a 0 or a 1, so a reply carrying only the
        // echoed command still parses.
        OnuConst.SimulationMode simulationMode = OnuConst.SimulationMode.INTERNET;
        String[] firstParts = rsp.split("\r\n");
        if (firstParts.length > 0) {
            for (String part : firstParts) {
                // The first line that contains the character 0 or 1 decides, and 0 is tested
                // first, so a line holding both gives INTERNET. In the sample reply the echo line
                // has neither, and the next line, 0, gives INTERNET.
                if (part.contains("0")) {
                    simulationMode = OnuConst.SimulationMode.INTERNET;
                    break;
                } else if (part.contains("1")) {
                    simulationMode = OnuConst.SimulationMode.IPTV;
                    break;
                }
            }
        }
        return (V) simulationMode;
    }

    @Override
    public String genCmd(Object... args) {
        return "testmode";
    }
}
