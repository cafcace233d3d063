/*
 * Asks the device whether VoIP entry 0 is enabled with a single tcapi get, and reports the answer
 * as BaseOnuTool's success or failure result rather than as a boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetVoipEnable implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_VOIP_ENABLE.ordinal();
			command.name = Cmd1Enum.EG_GET_VOIP_ENABLE.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {
		return "tcapi get VoIPBasic_Entry0 Enable";

	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		// Any reply that contains "Yes" anywhere counts as enabled, and the match is
		// case-sensitive, so "yes" gives the failure result.
		if (result.contains("Yes")) {
			return BaseOnuTool.retSuccess();
		} else {
			return BaseOnuTool.retFail();
		}
	}

}
