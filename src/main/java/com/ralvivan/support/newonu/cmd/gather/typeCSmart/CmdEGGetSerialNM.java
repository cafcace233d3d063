/*
 * Reads the device serial number: register binds the parser under EG_GET_DEVICE_INFO_SERIALNM,
 * genCmd gives the shell command, and parse returns the serial as a String.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetSerialNM implements ICommand {

	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM.ordinal();
			c.name = Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	@Override
	public <V> V parse(String result) throws ParseException {

		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] lines = result.split("\r\n");

		// Returns the first non-empty value the pattern helper yields for a line, using a pattern
		// of uppercase letters and digits only. If no line yields one, the same ParseException as
		// for empty output is thrown, so callers cannot tell the two cases apart.
		for (String line : lines) {
			String serialNM = BaseOnuTool.getPatternValue(line, "^[A-Z0-9]+$");
			if (!TextUtils.isEmpty(serialNM)) {
				return (V) serialNM;
			}
		}

		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... args) {
		return "tcapi get DeviceInfo_devParaDynamic SerialNum";
	}
}
