/*
 * Reports whether the optical link is up: register binds the parser under EG_GET_OPTICAL_STATE,
 * genCmd gives the shell command, and parse reduces its output to a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetPonState implements ICommand {

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_OPTICAL_STATE.ordinal();
            c.name = Cmd1Enum.EG_GET_OPTICAL_STATE.toString();
            c.attribute = 196608;
            c.waitTime = 17000;
            c.command = this;
            cm.register(c);
        }
    }

    /**
     * Returns FALSE at the first "LinkSta" line whose extracted digits contain a 0 character, so
     * "10" counts as well as "0". Lines whose digits come back empty are skipped. TRUE is returned
     * when no line decides otherwise, including output with no LinkSta line at all.
     */
    @Override
    public <V> V parse(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = result.split("\r\n");

		for (String line : lines) {
			if (TextUtils.isEmpty(line)) {
				continue;
			}
			if (line.contains("LinkSta")) {
				String digit = HisenseTool.getDigit(line);
				if (TextUtils.isEmpty(digit)) {
					continue;
				}
				if (digit.contains("0")) {
					return (V) Boolean.FALSE;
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
