package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Reads transmitted optical power with "laser power --txread". parse returns a three-decimal
 * string, or "NA" when the reading is unusable.
 */
class CmdEGGetLaserTx implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_LASER_TX.ordinal();
			cmd.name = Cmd1Enum.EG_GET_LASER_TX.toString();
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
					// The first line mentioning "dBm" decides the result. Output without one
					// throws ParseException.
					if (s.contains("dBm")) {
						String txStr = "NA";
						// A line with "inf" or containing "-40", as in "-40.0" or "-401", reports
						// "NA".
						if (s.contains("inf") || s.contains("-40")) {
							txStr = "NA";
						} else {
							// Otherwise the digits BaseOnuTool.getDigit returns are formatted with
							// "##0.000", so "2.1" becomes "2.100". Non-numeric text makes
							// Float.parseFloat throw NumberFormatException.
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
		return "laser power --txread";
	}
}
