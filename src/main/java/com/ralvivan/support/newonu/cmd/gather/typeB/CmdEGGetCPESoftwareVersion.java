/*
 * Fetches the CPE software version string. register files the command under
 * EG_GET_CPE_SOFTWAREVERSION, genCmd yields the fixed mdm getpv query, and parse extracts the
 * reported value from the output.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class CmdEGGetCPESoftwareVersion implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION.ordinal();
			cmd.name = Cmd1Enum.EG_GET_CPE_SOFTWAREVERSION.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		Map<String, String> mapValue = new HashMap<String, String>();

		if (!TextUtils.isEmpty(value)) {
			String[] lines = value.split("\r\n");
			for (String str : lines) {
				if (!TextUtils.isEmpty(str)) {
					if (str.contains("Param value")) {
						return (V) BaseOnuTool.getValue(str, "=");
					}
				}
			}
		}
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... object) {
		// The arguments are ignored.
		return "mdm getpv InternetGatewayDevice.DeviceInfo.SoftwareVersion";

	}
}
