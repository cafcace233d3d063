/*
 * Registers a command that reads the PON link state and extracts the optical transmit and receive
 * power into an OpticalPower bean. Unlike its siblings, it also sets waitTime to 17000 on the Cmd
 * entry. parse scans the reply line by line, and each value is the BaseOnuTool.getDigit text of
 * its matching line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.text.ParseException;

class CmdEGGetOpticalPower implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_OPTICAL_POWER.ordinal();
        cmd.name = Cmd1Enum.EG_GET_OPTICAL_POWER.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return OpticalPower
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // Any power line missing from the reply leaves its field unset by this method.
        OpticalPower op = new OpticalPower();
        if (!TextUtils.isEmpty(str)) {
            String[] res = str.split("\r\n");
            // Optical TxPower
            for (String line : res) {
                if (line.contains("Optical TxPower")) {
                    String txp = BaseOnuTool.getDigit(line);
                    // A TX reading containing "-40" or "Los" becomes "NA", so "-40.00" gives "NA".
                    // The RX check below tests only "-40".
                    if (txp.contains("-40") || txp.contains("Los")) {
                        txp = "NA";
                    }
                    op.setTxPower(txp);
                } else if (line.contains("Optical RxPower")) {
                    String rxp = BaseOnuTool.getDigit(line);
                    if (rxp.contains("-40")) {
                        rxp = "NA";
                    }
                    op.setRxPower(rxp);
                    // The RX line ends the scan, so a TX line that comes after it is ignored.
                    return (V) op;
                }
            }
            return (V) op;

        }

        throw new ParseException("命令没有返回", 0);

    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

}
