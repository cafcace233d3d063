/*
 * Finds the LAN interface name by running a short shell script that lists ports and scanning its
 * output, falling back to "lan0".
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetMappingLan implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_MAPPING_LAN.ordinal();
			cmd.name = Cmd1Enum.EG_GET_MAPPING_LAN.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		// "lan0" is returned for an empty reply or one with no match, so parse never throws.
		String lan = "lan0";
		if (!TextUtils.isEmpty(value)) {
			String[] lines = value.split("\r\n");
			for (String str : lines) {
				// 找出lan，如lan0
				if (str.contains("index : lan")) {
					lan = BaseOnuTool.getValue(str, ":").trim();
					// The break keeps the first matching line.
					break;
				}
			}
		}
		return (V) lan;
	}

	@Override
	public String genCmd(Object... object) {
		// One string carries three CRLF-terminated lines: "sh", the "bs /b/e port" listing, then
		// "exit".
		return "sh\r\n" + "bs /b/e port\r\n" + "exit\r\n";

	}
}
