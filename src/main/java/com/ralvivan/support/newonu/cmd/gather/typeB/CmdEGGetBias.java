/*
 * Reads the laser transmit bias with "laser txbias --read" and returns what BroadcomTool.getDigit
 * extracts from the first non-empty line containing "uA". Null or empty output, or output without
 * such a line, throws ParseException at offset 0.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetBias implements ICommand {


    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_BIAS.ordinal();
            cmd.name = Cmd1Enum.EG_GET_BIAS.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        return "laser txbias --read";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        if (!TextUtils.isEmpty(ret)) {
            String[] rets = ret.split("\r\n");
            for (String line : rets) {
                if (!TextUtils.isEmpty(line)) {
                    // Only a line carrying the "uA" unit is parsed, and the first match is
                    // returned without reading further.
                    if (line.contains("uA")) {
                        return (V) BroadcomTool.getDigit(line);
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }
}
