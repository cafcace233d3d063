/*
 * Queries the WLAN access point state with "prolinecmd wlanap display" and reports it as
 * BaseOnuTool's success or failure result; register() files the command under EG_WLAN_AP_DIAPALY.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public final class CmdEGGetWlanAp implements ICommand{

	@Override
	public <V> V parse(String result) throws ParseException {
		
		// Unlike the other commands here, an empty reply gives a plain failure result instead of a
		// ParseException.
		if(TextUtils.isEmpty(result))
			return (V) BaseOnuTool.retFail();
		// getDigit is given "0" as its fallback, and only a value that parses to exactly 1 counts
		// as success, so "0" or "2" give failure. Integer.parseInt throws NumberFormatException on
		// text that is not an integer.
		final String _result_digit = BaseOnuTool.getDigit(result, "0");
		if(Integer.parseInt(_result_digit)==1)
			return (V) BaseOnuTool.retSuccess();
		return (V) BaseOnuTool.retFail();
	}

	@Override
	public void register(CommandManager cmdMgr) {
		if(cmdMgr!=null){
			Cmd command=new Cmd2Impl();
			command.id=Cmd1Enum.EG_WLAN_AP_DIAPALY.ordinal();
			command.name=Cmd1Enum.EG_WLAN_AP_DIAPALY.toString();
			command.attribute=0x30000;
			command.waitTime=17*1000;
			command.command=this;
			cmdMgr.register(command);
		}
		
	}

	@Override
	public String genCmd(Object... argArr) {
		return "prolinecmd wlanap display";
	}
	
	
}
