/*
 * Sends laser voltage --read, finds the reply line with mV, and returns the reading in volts as a
 * String with three decimals. Like the temperature read, register gives the command a waitTime of
 * 17000. parse throws ParseException for an empty reply or one with no mV line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 查询模块电压
 */
class CmdEGGetVoltage implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_VOLTAGE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_VOLTAGE.toString();
            cmd.attribute = 65536 * 3;
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    /**
     * laser voltage --read
     * Operation succesfull! Voltage value is  3264  mV
     * 00 00 0E 73 #
     */
    @Override
    public <V> V parse(String rsp) throws ParseException {

        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            if (!TextUtils.isEmpty(head) && head.contains("mV")) {
                // The pattern keeps at least one integer digit and exactly three decimals, so 500
                // mV becomes 0.500.
                DecimalFormat decimalFormat = new DecimalFormat("##0.000");
                // For the sample reply, if getDigit yields 3264, the value becomes 3264 / 1000 =
                // 3.264 and is formatted as 3.264. A non-numeric result makes parseFloat throw
                // NumberFormatException, not ParseException.
                float voltage_mV = Float.parseFloat(BroadcomTool.getDigit(head));
                float voltageVal = (voltage_mV / 1000f);
                return (V) decimalFormat.format(voltageVal);
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "laser voltage --read";
    }
}
