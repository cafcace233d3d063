/*
 * Turns the AdditionalHardwareVersion parameter into an Integer rate code. register files the
 * command, genCmd builds the mdm getpv query, and parse maps the reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetRate implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_RATE.ordinal();
			cmd.name = Cmd1Enum.EG_GET_RATE.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {

		if (!TextUtils.isEmpty(value)) {
			String[] lines = value.split("\r\n");
			for (String str : lines) {
				if (!TextUtils.isEmpty(str)) {
					// Only the first "Param value" line decides. A line containing "968385GSP"
					// gives 1000, otherwise one containing "68385ESFU" gives 100, and anything
					// else gives -1. With no such line a ParseException is thrown.
					if (str.contains("Param value")) {
						if (str.contains("968385GSP")) {
							return (V) Integer.valueOf(1000);
						} else if (str.contains("68385ESFU")) {
							return (V) Integer.valueOf(100);
						} else
							return (V) Integer.valueOf(-1);
					}
				}
			}
		}
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... object) {
		return "mdm getpv InternetGatewayDevice.DeviceInfo.AdditionalHardwareVersion";

	}
}
