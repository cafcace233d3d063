/*
 * Reads the DHCPEnable flag of one WAN interface with a tcapi get and returns it as a Boolean;
 * register() files the command under EG_GET_WAN_DHCP_STATE.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetWanDhcpServerState implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_WAN_DHCP_STATE.ordinal();
			command.name = Cmd1Enum.EG_GET_WAN_DHCP_STATE.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {
		// argArr[0] names the interface node and must be a String; calling with no argument throws
		// ArrayIndexOutOfBoundsException.
		return String.format("tcapi get %s DHCPEnable", (String) argArr[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		// The result is false only when getDigit yields "0"; "1", or any text that getDigit does
		// not reduce to "0", reads as true.
		if ("0".equalsIgnoreCase(BaseOnuTool.getDigit(result))) {
			return (V) Boolean.FALSE;
		} else {
			return (V) Boolean.TRUE;
		}
	}

}
