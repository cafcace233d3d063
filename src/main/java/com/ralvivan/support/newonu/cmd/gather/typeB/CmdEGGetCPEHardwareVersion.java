/*
 * Reads InternetGatewayDevice.DeviceInfo.HardwareVersion with "mdm getpv" and returns the value
 * that BaseOnuTool.getValue takes after "=" on the first "Param value" line. Null or empty output,
 * or output with no such line, throws ParseException at offset 0. Unlike the area-code getter, an
 * "Invalid fullpath" reply gets no special case, so it throws unless it also has a "Param value"
 * line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetCPEHardwareVersion implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_CPE_HARDWAREVERSION.ordinal();
            cmd.name = Cmd1Enum.EG_GET_CPE_HARDWAREVERSION.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.HardwareVersion";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        if (!TextUtils.isEmpty(ret)) {
            String[] rets = ret.split("\r\n");
            for (String line : rets) {
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("Param value")) {
                        // Only the first "Param value" line is used; any text after it is ignored.
                        return (V) BaseOnuTool.getValue(line, "=");
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
