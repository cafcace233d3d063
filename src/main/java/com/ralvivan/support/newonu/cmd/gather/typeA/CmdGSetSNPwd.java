package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGSetSNPwd implements ICommand {
	public void register(CommandManager registerer) {
		Cmd cmd = new Cmd2Impl();
		cmd.id = Cmd1Enum.G_SET_SN_PWD.ordinal();
		cmd.name = Cmd1Enum.G_SET_SN_PWD.toString();
		cmd.attribute = 0x10000;
		cmd.waitTime = 17000;
		cmd.command = this;
		registerer.register(cmd);
	}

	@Override
	public String genCmd(Object... args) {
		// Element 0 of the arguments must be a String, or the cast throws ClassCastException.
		String pwd = null;
		Object[] rtn;
		rtn = BaseOnuTool.checkParams(1, args);
		// Whitespace-only input passes this check, trims to nothing below and sends the bare
		// command.
		if (TextUtils.isEmpty((pwd = (String) rtn[0]))) {
			throw new RuntimeException("参数为空sn pwd");
		}
		// an empty trimmed password is sent without a value
		if ((pwd = pwd.trim()).length() > 0)
			return String.format("setmac 1 2178 %s", pwd);
		else
			return "setmac 1 2178";
	}

	@Override
	public <V> V parse(String rawRetString) throws ParseException {
		// Slot 2178 is read back by CmdGGetSNPwd.
		return ZTEOnuTool.retStandardParse(rawRetString);
	}
}
