/*
 * Registers the command that writes the TR-069 connection request password through "mdm setpv".
 * Some input values are first collapsed to fixed words. The reply is passed to
 * BroadcomTool.retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGSetTR069ACSConnectionRequestPassword implements ICommand {
	public static final String TAG = CmdEGSetTR069ACSConnectionRequestPassword.class.getSimpleName();

	@Override
	public void register(CommandManager cmdManager) {
		if (cmdManager != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
			command.name = Cmd1Enum.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
			command.attribute = 196608;
			command.waitTime = 17 * 1000;
			command.command = this;
			cmdManager.register(command);
		}
	}

	@Override
	public String genCmd(Object... params) {
		params = BaseOnuTool.checkParams(1, params);
		String pwd = (String) params[0];
		// A password that merely contains "itms" is replaced by exactly "itms"; otherwise one
		// containing "rms" becomes "rms". E.g. "itms123" gives "itms" and "xrmsx" gives "rms". pwd
		// must be non-null because contains is called on it.
		if (pwd.contains("itms")) {
			pwd = "itms";
		} else if (pwd.contains("rms")) {
			pwd = "rms";
		}
		return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", requireSingleLine(pwd));
	}

	/**
	 * Blocks CR and LF so the value stays one argument of one command line. Null passes through,
	 * and %s prints it as the text null.
	 */
	private static String requireSingleLine(String value) {
		if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
			throw new IllegalArgumentException("value must not contain line breaks");
		}
		return value;
	}

	@Override
	public <V> V parse(String originalStr) throws ParseException {
		return BroadcomTool.<V>retEmptyParse(originalStr);
	}

}
