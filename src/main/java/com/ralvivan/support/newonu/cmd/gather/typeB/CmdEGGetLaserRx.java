package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Reads received optical power with "laser power --rxread" and returns it as a formatted string,
 * or "NA" when the reading is unusable.
 */
class CmdEGGetLaserRx implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_LASER_RX.ordinal();
			cmd.name = Cmd1Enum.EG_GET_LASER_RX.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		if (!TextUtils.isEmpty(value)) {
			String[] lines = value.split("\r\n");
			if (lines.length > 0) {
				for (String s : lines) {
					// Only the first line mentioning "dBm" is parsed. A reply without one throws
					// ParseException.
					if (s.contains("dBm")) {
						String txStr = "NA";
						// "inf" or the substring "-40" anywhere in the line, so also "-40.2" or
						// "-400", maps to "NA".
						if (s.contains("inf") || s.contains("-40")) {
							txStr = "NA";
						} else {
							// Otherwise the digits from BaseOnuTool.getDigit are formatted to
							// three decimals, so "-18.5" becomes "-18.500". A non-numeric result
							// makes Float.parseFloat throw NumberFormatException.
							float tx = Float.parseFloat(BaseOnuTool
									.getDigit(s));
							DecimalFormat df = new DecimalFormat("##0.000");
							txStr = df.format(tx);
						}
						return (V) txStr;
					}
				}
			}
		}
		throw new ParseException("命令没有返回", 0);
	}

	@Override
	public String genCmd(Object... object) {
		return "laser power --rxread";
	}
}
