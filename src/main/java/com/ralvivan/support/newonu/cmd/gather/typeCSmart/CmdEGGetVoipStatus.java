/*
 * Reads the status of InfoVoIP_Entry0 with a tcapi get and maps the reply text to a VoipStatus
 * value; register() files the command under EG_GET_VOIP_STATUS with the CommandManager.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon.VoipStatus;

import java.text.ParseException;

class CmdEGGetVoipStatus implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_VOIP_STATUS.ordinal();
			command.name = Cmd1Enum.EG_GET_VOIP_STATUS.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {
		return "tcapi get InfoVoIP_Entry0 Status";

	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {

		// Starting at initializing means a non-empty reply that matches none of the words below
		// still yields a status rather than null.
		VoipStatus voipStatus = VoipStatus.initializing;
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		// The checks run in this order and the first substring found wins, so a reply holding both
		// "Up" and "Error" gives up. Matching is case-sensitive, so "Unregistering" does not
		// contain "Registering" and reaches its own branch.
		if (result.contains("Up")) {
			voipStatus = VoipStatus.up;
		} else if (result.contains("Initializing")) {
			voipStatus = VoipStatus.initializing;
		} else if (result.contains("Registering")) {
			voipStatus = VoipStatus.registering;
		} else if (result.contains("Unregistering")) {
			voipStatus = VoipStatus.unregistering;
		} else if (result.contains("Error")) {
			voipStatus = VoipStatus.error;
		} else if (result.contains("Disabled")) {
			voipStatus = VoipStatus.disabled;
		}

		return (V) voipStatus;
	}

}
