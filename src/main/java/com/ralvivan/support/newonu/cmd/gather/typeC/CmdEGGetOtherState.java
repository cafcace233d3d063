/*
 * Reads module temperature, supply voltage and transmit bias from the same "ponmgr system get
 * ddmi" output that CmdEGGetOpticalPower parses, and returns them as display strings in an
 * OtherStatistics. After rejecting an empty reply, parse checks each CRLF-separated line for one
 * of the three keys and ignores the power lines. Temperature and voltage are scaled from
 * thousandths and given units. Any key missing from the reply leaves its field unset.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.DecimalFormat;
import java.text.ParseException;

class CmdEGGetOtherState implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        // This command is registered under EG_GET_DDMI2, a separate id from EG_GET_DDMI1 even
        // though the command text is the same.
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DDMI2.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DDMI2.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        OtherStatistics otherStatistics = new OtherStatistics();
        if (TextUtils.isEmpty(rst)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = rst.split("\r\n");


//        temperature: 38000
//        supplyVoltage: 3290
//        txBiasCurrent: 0
//        txPower: -2000
//        rxPower: -2200

        float mV;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (line.contains("temperature:")) {
                    // Thousandths of a degree to degrees: "temperature: 38000" gives "38℃".
                    // Bias uses the raw digits with an "mA" suffix.
                    float mC = Float.parseFloat(HisenseTool.getDigit(line));
                    // The "##0.###" pattern drops trailing zeros, so a raw 38500 would show as
                    // "38.5℃".
                    otherStatistics.setTemperature(new DecimalFormat("##0.###").format(mC / 1000.0F) + "℃");
                } else if (line.contains("supplyVoltage:")) {
                    mV = Float.parseFloat(HisenseTool.getDigit(line));
                    // Converts millivolts to volts, with the unit written into the pattern itself.
                    // For example, "supplyVoltage: 3290" gives "3.290 V".
                    String v = new DecimalFormat("##0.000 V").format(mV / 1000.0F);
                    otherStatistics.setVoltage(v);
                } else if (line.contains("txBiasCurrent:")) {
                    otherStatistics.setBias(HisenseTool.getDigit(line) + "mA");
                } else {
                    continue;
                }
            }
        }
        return (V) otherStatistics;
    }

    @Override
    public String genCmd(Object... args) {
//        temperature: 38000
//        supplyVoltage: 3290
//        txBiasCurrent: 0
//        txPower: -2000
//        rxPower: -2200
        return "ponmgr system get ddmi";
    }
}
