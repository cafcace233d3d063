package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdGGetSNPwd implements ICommand {
	public void register(CommandManager registerer) {
		Cmd cmd = new Cmd2Impl();
		cmd.id = Cmd1Enum.G_GET_SN_PWD.ordinal();
		cmd.name = Cmd1Enum.G_GET_SN_PWD.toString();
		cmd.attribute = 0x10000;
		cmd.command = this;
		registerer.register(cmd);
	}

	@SuppressWarnings("unchecked")
	public <V> V parse(String rawRetString) throws ParseException {
		int pos1;
		int pos2;
		String retStr;
		if (!TextUtils.isEmpty(rawRetString)) {
			// Line breaks are removed, so hex split over lines rejoins before decoding.
			retStr = rawRetString.replace("\r\n", "");
			pos1 = retStr.indexOf("get tag:");
			pos2 = retStr.indexOf("tag end");
			if (pos1 > -1 && pos2 > -1)
				return (V) ZTEOnuTool.trans16TOASCII(retStr.substring(pos1 + "get tag:".length(), pos2));
		}
		// Null, empty or missing markers end here.
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... args) {
		// Reads slot 2178, the one CmdGSetSNPwd writes.
		return "setmac 2 2178";
	}
}
