/*
 * Reports whether the PON link is up by sending "tcapi show XPON" and returning a Boolean. parse
 * rejects an empty reply with a ParseException, then examines every line that contains "LinkSta".
 * It returns FALSE as soon as the digits taken from such a line contain a 0. Otherwise it returns
 * TRUE, including when no LinkSta line appears at all.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetPonState implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_OPTICAL_STATE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_OPTICAL_STATE.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        if (TextUtils.isEmpty(rst)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = rst.split("\r\n");


//          LinkSta=2
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (line.contains(("LinkSta"))) {
                    String value = HisenseTool.getDigit(line);
                    // The test checks whether the digits contain a 0 rather than comparing the
                    // whole value. "LinkSta=2" lets the loop continue, while a value of 0 or 10
                    // returns FALSE.
                    if (!TextUtils.isEmpty(value) && value.contains("0")) {
                        return (V) Boolean.FALSE;
                    }
                }
            }
        }
        return (V) Boolean.TRUE;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show XPON";
    }
}
