/*
 * Turns the device's additional hardware version into an Integer. genCmd queries
 * DeviceInfo.AdditionalHardwareVersion with mdm getpv, and parse picks the number from the first
 * Param value line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetRate implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_RATE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_RATE.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetRate.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (!TextUtils.isEmpty(strExecuteResult)) {
            String[] temp = strExecuteResult.split("\r\n");
            for (String s : temp) {
                // Only the first non-empty Param value line is examined; later lines are ignored.
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    // 968385GSP is tested before 68385ESFU, giving 1000 or 100. A Param value line
                    // with neither returns -1 rather than throwing, so only empty output or output
                    // with no Param value line throws.
                    if (s.contains("968385GSP")) {
                        return (V) Integer.valueOf(1000);
                    } else if (s.contains("68385ESFU")) {
                        return (V) Integer.valueOf(100);
                    }
                    return (V) Integer.valueOf(-1);
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AdditionalHardwareVersion";
    }
}
