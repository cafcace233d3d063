/*
 * Reads the SIP domain from the VoIP advanced settings: register binds the parser under
 * EG_GET_VOIPADVANCEDCOMMON, genCmd gives the shell command, and parse returns a VoIP with that
 * field set.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPAdvancedCommon implements ICommand {

	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON.ordinal();
			c.name = Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		VoIP voip = new VoIP();
		
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			if (TextUtils.isEmpty(line))
				continue;
			// Only a line that starts exactly with the key counts, so indented lines are missed.
			// The loop stops at the first match, and without one the VoIP is returned without the
			// domain set.
			if (line.startsWith("SIPDomain=")) {
				voip.setVoIPAdvancedSIPDomain(BaseOnuTool.getValue(line, "="));
				break;
			
			}
		}
		return (V) voip;
	}

	@Override
	public String genCmd(Object... args) {
		return "tcapi show VoIPAdvanced_Common";
	}
}
