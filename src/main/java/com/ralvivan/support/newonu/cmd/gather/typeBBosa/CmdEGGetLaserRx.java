/*
 * Reads received optical power with laser power --rxread. parse returns the first line containing
 * dBm, either as "NA" or as a number string with three decimals. An empty reply, or one with no
 * dBm line, raises ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.DecimalFormat;
import java.text.ParseException;

class CmdEGGetLaserRx implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_LASER_RX.ordinal();
            cmd.name = Cmd1Enum.EG_GET_LASER_RX.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetLaserRx.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] temps = strExecuteResult.split("\r\n");
        if (temps.length > 0) {
            for (String temp : temps) {
                if (temp.contains("dBm")) {
                    String result = null;
                    // Any dBm line that contains inf, or the text -40 anywhere, is reported as NA
                    // instead of a number.
                    if (temp.contains("inf") || temp.contains("-40")) {
                        result = "NA";
                    } else {
                        // The pattern prints three decimals and at least one integer digit, so
                        // -21.5 becomes "-21.500" and 0.25 becomes "0.250".
                        DecimalFormat decimalFormat = new DecimalFormat("##0.000");
                        // When getDigit's result is null or not numeric, Float.parseFloat throws
                        // an unchecked exception, and that escapes instead of a ParseException.
                        float txPower = Float.parseFloat(BaseOnuTool.getDigit(temp));
                        result = decimalFormat.format(txPower);
                    }
                    return (V) result;
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "laser power --rxread";
    }
}
