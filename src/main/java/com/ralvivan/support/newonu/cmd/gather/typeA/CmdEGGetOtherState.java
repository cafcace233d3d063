/*
 * Registers a command that sends the PON link-state query and gathers the optical temperature,
 * supply voltage and bias current into an OtherStatistics bean. parse visits every line, so if a
 * label appears twice the later line wins. Each value is the getDigit text of its line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.text.ParseException;

class CmdEGGetOtherState implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_OTHER_LINK_STATE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_OTHER_LINK_STATE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return OtherStatistics
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // A non-empty reply with none of the three labels still returns this object unfilled; only
        // an empty or null reply throws.
        OtherStatistics os = new OtherStatistics();
        if (!TextUtils.isEmpty(str)) {
            String[] res = str.split("\r\n");
            for (String line : res) {
                // The labels are tested in this order, so a line naming more than one label sets
                // only the first matched field.
                if (line.contains("Optical Temperature")) {
                    String temperature = BaseOnuTool.getDigit(line);
                    os.setTemperature(temperature);
                } else if (line.contains("Optical SupplyVoltage")) {
                    String voltage = BaseOnuTool.getDigit(line);
                    os.setVoltage(voltage);

                } else if (line.contains("Optical BiasCurrent")) {
                    String bias = BaseOnuTool.getDigit(line);
                    os.setBias(bias);
                }
            }

        } else {
            throw new ParseException("命令没有返回", 0);
        }
        return (V) os;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getponlinkstate";
    }


}
