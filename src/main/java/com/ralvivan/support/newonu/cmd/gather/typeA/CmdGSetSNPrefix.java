package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGSetSNPrefix implements ICommand {

	public void register(CommandManager registerer) {
		Cmd cmd = new Cmd2Impl();
		cmd.id = Cmd1Enum.G_SET_SN_PREFIX.ordinal();
		cmd.name = Cmd1Enum.G_SET_SN_PREFIX.toString();
		cmd.attribute = 0x10000;
		cmd.waitTime = 17000;
		cmd.command = this;
		registerer.register(cmd);
	}

	@Override
	public String genCmd(Object... args) {
		String prefix = null;
		Object[] rtn;
		// Element 0 must be a String, or the cast throws ClassCastException.
		rtn = BaseOnuTool.checkParams(1, args);
		// Null or empty prefix throws RuntimeException.
		if (TextUtils.isEmpty((prefix = (String) rtn[0]))) {
			throw new RuntimeException("参数为空sn prefix");
		}
		// The prefix is inserted verbatim, with no trimming or quoting.
		return String.format("setmac 1 2176 %s", prefix);
	}

	@Override
	public <V> V parse(String rawRetString) throws ParseException {
		return ZTEOnuTool.retStandardParse(rawRetString);
	}
}
