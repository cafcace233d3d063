package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * Set gpon SN String
 * 
 */
class CmdGSetSN implements ICommand {
	private static final String TAG = CmdGSetSN.class.getSimpleName();

	public void register(CommandManager registerer) {
		Cmd cmd = new Cmd2Impl();
		cmd.id = Cmd1Enum.G_SET_SN.ordinal();
		cmd.name = Cmd1Enum.G_SET_SN.toString();
		cmd.attribute = 0x10000;
		cmd.waitTime = 17000;
		cmd.command = this;
		registerer.register(cmd);
	}

	@Override
	public String genCmd(Object... args) {
		String sn = null;
		Object[] rtn;
		// Element 0 is cast to String, so a non-String argument throws ClassCastException.
		rtn = BaseOnuTool.checkParams(1, args);
		// Null or empty SN aborts with RuntimeException before anything is sent.
		if (TextUtils.isEmpty((sn = (String) rtn[0]))) {
			throw new RuntimeException("没有找到设置的gpon sn参数值");
		}
		// The SN goes in untrimmed and unquoted; embedded spaces split it into several tokens.
		return String.format("setmac 1 2177 %s", sn);
	}

	@Override
	public <V> V parse(String rawRetString) throws ParseException {
		return ZTEOnuTool.retStandardParse(rawRetString);
	}
}
