/*
 * Reads the basic VoIP line settings of entry 0 with a tcapi show command and turns the reply into
 * a VoIP bean. register() files this object with the CommandManager under the
 * EG_GET_VOIPBASICENTRY0 id and name. genCmd() returns the fixed command text, and parse() walks
 * the reply line by line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPBasicEntry0 implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_VOIPBASICENTRY0.ordinal();
			command.name = Cmd1Enum.EG_GET_VOIPBASICENTRY0.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {

		return "tcapi show VoIPBasic_Entry0";

	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {

		VoIP voip = new VoIP();
		// An empty or null reply is an error, not an empty bean, so callers get a ParseException
		// at offset 0.
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] resultContent = result.split("\r\n");
		for (String value : resultContent) {
			if (TextUtils.isEmpty(value))
				continue;
			// Each line is matched by its key prefix and unknown keys are skipped, so a field
			// absent from the reply keeps the VoIP default.
			if (value.startsWith("Enable=")) {
				// Only a value of "Yes", in any case, enables the port; "No", "1" or a blank value
				// all give false.
				voip.setVoIPBasicPortEnable("Yes".equalsIgnoreCase(BaseOnuTool.getValue(value, "=")));
			} else if (value.startsWith("SIPAuthenticationName=")) {
				voip.setVoIPBasicSIPAuthenticationName(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("SIPPassword=")) {
				voip.setVoIPBasicSIPPassword(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("SIPDisplayName=")) {
				voip.setVoIPBasicSIPDisplayName(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("SIPDisplayNumber=")) {
				voip.setVoIPBasicSIPDisplayNumber(BaseOnuTool.getValue(value, "="));
			}
		}

		return (V) voip;
	}

}
