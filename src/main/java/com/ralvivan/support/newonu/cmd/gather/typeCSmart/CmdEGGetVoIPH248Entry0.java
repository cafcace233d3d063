/*
 * Fetches H.248 entry 0 with a tcapi show command and keeps only its physical termination ID in a
 * fresh VoIP bean; register() files it under EG_GET_VOIPH248_ENTRY0 with the CommandManager.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPH248Entry0 implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_VOIPH248_ENTRY0.ordinal();
			command.name = Cmd1Enum.EG_GET_VOIPH248_ENTRY0.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {

		return "tcapi show VoIPH248_Entry0";

	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {

		VoIP voip = new VoIP();
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		// Reply lines are split on CRLF, and blank ones are skipped.
		String[] resultContent = result.split("\r\n");
		for (String value : resultContent) {
			if (TextUtils.isEmpty(value))
				continue;
			if (value.startsWith("PhysicalTermID=")) {
				voip.setVoIPH248PhysicalTermID(BaseOnuTool.getValue(value, "="));
				// The loop stops at the first PhysicalTermID line, so a later duplicate is
				// ignored; if no such line appears, the bean is returned with no ID set.
				break;
			}
		}

		return (V) voip;
	}

}
