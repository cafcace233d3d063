/*
 * Reads the configured LOID and password with "loid show" and returns them together as a
 * LoidAuthInfo. register sets no waitTime for this command.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

class CmdEGGetLoidInfo implements ICommand {
	private static final String TAG = CmdEGGetLoidInfo.class.getSimpleName();

	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_LOID_INFO.ordinal();
			cmd.name = Cmd1Enum.EG_GET_LOID_INFO.toString();
			cmd.attribute = 196608;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		// Only an empty reply throws. Output lacking either key still returns a LoidAuthInfo, with
		// the missing field left null.
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}

		String loid = null;
		String password = null;
		String[] lines = value.split("\r\n");
		if (lines.length > 0) {
			for (String str : lines) {
				// A line containing "LOID:" is never also checked for "Password:". If a key
				// appears on several lines, the last one wins.
				if (str.contains("LOID:")) {
					loid = BaseOnuTool.getValue(str, ":");
				} else if (str.contains("Password:")) {
					password = BaseOnuTool.getValue(str, ":");
				}
			}
		}
		return (V) new LoidAuthInfo(loid, password);
	}

	@Override
	public String genCmd(Object... object) {
		return "loid show";

	}
}
