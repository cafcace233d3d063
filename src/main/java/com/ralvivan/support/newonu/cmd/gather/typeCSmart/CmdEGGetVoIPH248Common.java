/*
 * Reads the shared H.248 voice settings with a tcapi show command and maps the reply onto a VoIP
 * bean. register() files this command with the CommandManager under EG_GET_VOIPH248_COMMON.
 * genCmd() returns the fixed command, and parse() splits the reply on CRLF and sets one field for
 * each recognised key.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPH248Common implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_VOIPH248_COMMON.ordinal();
			command.name = Cmd1Enum.EG_GET_VOIPH248_COMMON.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}

	}

	@Override
	public String genCmd(Object... argArr) {

		return "tcapi show VoIPH248_Common";

	}

	@SuppressWarnings("unchecked")
	@Override
	public <V> V parse(String result) throws ParseException {

		VoIP voip = new VoIP();
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] resultContent = result.split("\r\n");
		for (String value : resultContent) {
			if (TextUtils.isEmpty(value))
				continue;
			// Keys are matched with startsWith and include the "=", so "MediaGatewayControler="
			// never claims a "MediaGatewayControlerPort=" or "SBMediaGatewayControler=" line.
			if (value.startsWith("DeviceID=")) {
				voip.setVoIPH248DeviceID(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("MediaGatewayPort=")) {
				// Each of the three port fields passes "2944" as the fallback argument to getValue
				// before Integer.parseInt, which throws NumberFormatException on text that is not
				// an integer.
				voip.setVoIPH248MGPort(Integer.parseInt(BaseOnuTool.getValue(value, "=", "2944")));
			} else if (value.startsWith("MediaGatewayControler=")) {
				voip.setVoIPH248MGControler(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("MediaGatewayControlerPort=")) {
				voip.setVoIPH248MGControlerPort(Integer.parseInt(BaseOnuTool.getValue(value, "=", "2944")));
			} else if (value.startsWith("SBMediaGatewayControler=")) {
				voip.setVoIPH248SBMGControler(BaseOnuTool.getValue(value, "="));
			} else if (value.startsWith("SBMediaGatewayControlerPort=")) {
				voip.setVoIPH248SBMGControlerPort(Integer.parseInt(BaseOnuTool.getValue(value, "=", "2944")));
			} else if (value.startsWith("EphemeralTermIDUniform=")) {
				// Uniform is true only for the value "1"; any other text, including "Yes", gives
				// false.
				voip.setVoIPH248EphemeralTermIDUniform("1".equalsIgnoreCase(BaseOnuTool.getValue(value, "=")));
			} else if (value.startsWith("EphemeralTermIDNum=")) {
				// The count is parsed only when the value is non-empty, so a blank value leaves
				// the bean's default count instead of reaching parseInt.
				String termIdNum = BaseOnuTool.getValue(value, "=", "");
				if (!TextUtils.isEmpty(termIdNum))
					voip.setVoIPH248EphemeralTermIDNum(Integer.parseInt(termIdNum));
			}
		}

		return (V) voip;
	}

}
