/*
 * Reads transmit and receive optical power from "ponmgr system get ddmi" and returns both as
 * display strings in an OpticalPower. parse rejects an empty reply, then scans the CRLF-separated
 * lines. The temperature, voltage and bias lines are matched but not used here; CmdEGGetOtherState
 * sends the same command and reads those values. A power line missing from the reply leaves that
 * field unset.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.DecimalFormat;
import java.text.ParseException;

class CmdEGGetOpticalPower implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DDMI1.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DDMI1.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        OpticalPower opticalPower = new OpticalPower();
        if (TextUtils.isEmpty(rst)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = rst.split("\r\n");


//        temperature: 38000
//        supplyVoltage: 3290
//        txBiasCurrent: 0
//        txPower: -2000
//        rxPower: -2200

        float dbm;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                //                  ----------------光功率信息----------------//
                if (line.contains("temperature:")) {

                } else if (line.contains("supplyVoltage:")) {
                } else if (line.contains("txBiasCurrent:")) {
                } else if (line.contains("txPower:")) {
                    // The value is scaled from thousandths of a dBm and formatted with three decimals,
                    // e.g. "txPower: -2000" gives "-2.000". Only exactly -40 becomes "NA".
                    dbm = Float.parseFloat(HisenseTool.getDigit(line, "0")) / 1000f;
                    String pw;
                    // Exact float equality holds here because a raw value of -40000 divided by
                    // 1000f is exactly -40.0. A raw -39999 still formats as "-39.999".
                    if (dbm == -40) {
                        pw = "NA";
                    } else {
                        // DecimalFormat rounds half-even to three places and keeps trailing zeros,
                        // so "rxPower: -2200" gives "-2.200". A non-numeric digit string makes
                        // parseFloat throw NumberFormatException.
                        pw = new DecimalFormat("##0.000").format(dbm);
                    }
                    opticalPower.setTxPower(pw);
                } else if (line.contains("rxPower:")) {
                    dbm = Float.parseFloat(HisenseTool.getDigit(line, "0")) / 1000f;
                    String pw;
                    if (dbm == -40) {
                        pw = "NA";
                    } else {
                        pw = new DecimalFormat("##0.000").format(dbm);
                    }
                    opticalPower.setRxPower(pw);

                } else {
                    continue;
                }
            }
        }
        return (V) opticalPower;
    }

    @Override
    public String genCmd(Object... args) {
        return "ponmgr system get ddmi";
    }
}
