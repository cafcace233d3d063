/*
 * Queries the ResetFlag parameter with mdm getpv and reports it to callers as a Boolean through
 * parse. register files the command under EG_GET_IS_RESET_CONFIG_BOOT.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetIsResetBoot implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_IS_RESET_CONFIG_BOOT.ordinal();
			cmd.name = Cmd1Enum.EG_GET_IS_RESET_CONFIG_BOOT.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {

		if (!TextUtils.isEmpty(value)) {
			// A reply containing "Invalid fullpath" anywhere yields false before any line is
			// examined.
			if (value.contains("Invalid fullpath")) {
				return (V) Boolean.FALSE;
			}
			String[] lines = value.split("\r\n");
			for (String str : lines) {
				if (!TextUtils.isEmpty(str)) {
					if (str.contains("Param value")) {
						// Only a digit string equal to "1" from BroadcomTool.getDigit gives true,
						// while "0" or anything else gives false. A non-empty reply without a
						// "Param value" line falls through to the ParseException.
						String resetFlagStr = BroadcomTool.getDigit(str);
						return (V) Boolean
								.valueOf("1".equalsIgnoreCase(resetFlagStr));
					}
				}
			}
		}
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... object) {
		return "mdm getpv InternetGatewayDevice.DeviceInfo.ResetFlag";

	}
}
