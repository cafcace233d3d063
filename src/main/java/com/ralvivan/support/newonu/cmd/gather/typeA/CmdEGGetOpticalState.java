/*
 * Registers a command that sends the same PON link-state query as the power and statistics
 * readers. It reduces the reply to a Boolean taken from the "Onu LossInfo" line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetOpticalState implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_OPTICAL_STATE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_OPTICAL_STATE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return true(Onu LossInfo为0) false(Onu LossInfo为1)
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        if (!TextUtils.isEmpty(str)) {
            String[] res = str.split("\r\n");
            for (String line : res) {
                if (line.contains("Onu LossInfo")) {
                    String state = BaseOnuTool.getDigit(line);

                    // The digit string is checked for "0" before "1", so a value holding both,
                    // such as "10", gives TRUE. The first LossInfo line with either digit decides
                    // the result.
                    if (state.contains("0")) {
                        return (V) Boolean.TRUE;
                    }
                    if (state.contains("1")) {
                        return (V) Boolean.FALSE;
                    }
                }
            }

        }

        // Reached on an empty or null reply, and also when no LossInfo line holds a 0 or 1.
        throw new ParseException("命令没有返回", 0);

    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

}
