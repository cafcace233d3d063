/*
 * Lists the GPON T-CONT IDs as one string: register binds the parser under EG_GET_TCONTS, genCmd
 * gives the shell command, and parse logs the raw output before collecting the ID from each
 * labelled line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

final class CmdEGGetTCONTS implements ICommand {

	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_TCONTS.ordinal();
			c.name = Cmd1Enum.EG_GET_TCONTS.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		SenterLog.e(getClass().getSimpleName(), result);
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);

		String[] lines = result.split("\r\n");
		// IDs are joined with ", " in output order, and with no labelled line the result is the
		// empty string rather than an exception. For example, if the helper gives 1 for one line
		// and 2 for a later one, r becomes "1, 2".
		String r = "";
		for (String line : lines) {
			if (TextUtils.isEmpty(line)) {
				continue;
			}
			// Only the part from the label up to the next comma, or the end of the line, is
			// searched for digits.
			if (line.contains("TCONT ID:")) {
				int idStart = line.indexOf("TCONT ID:");
				int idEnd = line.indexOf(",", idStart);
				String s = line.substring(idStart, idEnd < 0 ? line.length() : idEnd);
				if (r.length() == 0) {
					r = HisenseTool.getDigit(s);
				} else {
					r = r + ", " + HisenseTool.getDigit(s);
				}
			}
		}
		return (V) r;
	}

	@Override
	public String genCmd(Object... args) {
		return "ponmgr gpon get tcont";
	}

}
