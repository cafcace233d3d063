/*
 * Registers the command that writes the TR-069 ACS password via "mdm setpv", normalising the input
 * first. The reply is parsed by BroadcomTool.retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGSetTR069ACSPassword implements ICommand {
	public static final String TAG = CmdEGSetTR069ACSPassword.class.getSimpleName();

	@Override
	public void register(CommandManager cmdManager) {
		if (cmdManager != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_SET_TR069ACS_PASSWORD.ordinal();
			command.name = Cmd1Enum.EG_SET_TR069ACS_PASSWORD.toString();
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
		// A value containing "hgw" becomes exactly "hgw"; otherwise one containing "cpe" becomes
		// "cpe", and any other value is kept. E.g. "cpe-hgw" gives "hgw" because that test runs
		// first. pwd must be non-null because contains is called on it.
		if (pwd.contains("hgw")) {
			pwd = "hgw";
		} else if (pwd.contains("cpe")) {
			pwd = "cpe";
		}
		return String.format("mdm setpv InternetGatewayDevice.ManagementServer.Password %s", requireSingleLine(pwd));
	}

	/**
	 * Same one-line rule as the other setters: CR or LF throws, and null is passed on unchanged.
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
