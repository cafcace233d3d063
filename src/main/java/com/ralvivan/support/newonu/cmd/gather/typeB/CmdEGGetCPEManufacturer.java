/*
 * Reads InternetGatewayDevice.DeviceInfo.Manufacturer with "mdm getpv" and returns the text
 * BaseOnuTool.getValue takes after "=" on the first "Param value" line. Null or empty output, or
 * output with no such line, throws ParseException at offset 0. register uses the 17 * 1000 wait
 * shared by the other simple getters here.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.HashMap;

class CmdEGGetCPEManufacturer implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_CPE_MANUFACTURER.ordinal();
            cmd.name = Cmd1Enum.EG_GET_CPE_MANUFACTURER.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Manufacturer";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        HashMap<String, Object> retMap = new HashMap<>();
        if (!TextUtils.isEmpty(ret)) {
            String[] rets = ret.split("\r\n");
            for (String line : rets) {
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("Param value")) {
                        // The first "Param value" line ends the scan; the map built above plays no
                        // part in the returned value.
                        return (V) BaseOnuTool.getValue(line, "=");
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
