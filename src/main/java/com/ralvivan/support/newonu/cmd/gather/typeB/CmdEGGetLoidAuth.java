package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * Asks the ONU for its LOID authentication state with "loid showauthstatus" and maps the reported
 * text onto a LoidAuthStatus. Only an empty reply throws, and any other reply produces a status
 * object.
 */
class CmdEGGetLoidAuth implements ICommand {
	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_LOID_AUTH.ordinal();
			cmd.name = Cmd1Enum.EG_GET_LOID_AUTH.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17 * 1000;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}
		LoidAuthStatus status = new LoidAuthStatus();
		// FAIL is the default and is kept when no line contains "LOID Auth".
		status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
		String[] line = value.split("\r\n");
		for (String str : line) {
			if (!TextUtils.isEmpty(str)) {
				// Each matching line overwrites the status, so the last "LOID Auth" line wins.
				if (str.contains("LOID Auth")) {
					str = BaseOnuTool.getValue(str, ":");
					// An empty result from BaseOnuTool.getValue means FAIL_AUTH_INIT, as does text
					// matching none of the known codes.
					if (TextUtils.isEmpty(str)) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
					} else if (str.contains("ERROR_UNKNOWN")) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
					} else if (str.contains("PASSWORD_ERROR")) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
					} else if (str.contains("LOID_REUSED")) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
					} else if (str.contains("LOID_NONE")) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
					} else if (str.contains("SUCCESS")) {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
					} else {
						status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
					}
				}
			}
		}

		return (V) status;
	}

	@Override
	public String genCmd(Object... object) {
		return "loid showauthstatus";

	}
}
