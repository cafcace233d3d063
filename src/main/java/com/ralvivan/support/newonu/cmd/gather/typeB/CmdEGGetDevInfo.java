/*
 * Runs "swversion" and packs the firmware details into a DeviceInfo: the PON type from the
 * "Customer Version" line, the build timestamp as extendVersion, and the hardware version. Unlike
 * the mdm getpv commands here, register sets no waitTime, so whatever Cmd2Impl starts with
 * applies.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class CmdEGGetDevInfo implements ICommand {
	private static final String TAG = CmdEGGetDevInfo.class.getSimpleName();

	@Override
	public void register(CommandManager mCommandManager) {
		if (mCommandManager != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_DEV_INFO.ordinal();
			cmd.name = Cmd1Enum.EG_GET_DEV_INFO.toString();
			cmd.attribute = 196608;
			cmd.command = this;
			mCommandManager.register(cmd);
		}
	}

	@Override
	public <V> V parse(String value) throws ParseException {
		// Only an empty reply throws. A reply lacking the expected lines still returns a
		// DeviceInfo with GPON and null versions.
		if (TextUtils.isEmpty(value)) {
			throw new ParseException("命令没有返回", 0);
		}
		OnuConst.PonType mPonType = OnuConst.PonType.GPON;
		String mExtendVersion = null;
		String mHardwareVersion = null;
		String[] lines = value.split("\r\n");
		for (String str : lines) {
			// The branches are exclusive per line, and a later matching line overwrites an earlier
			// one. A "Customer Version" line with neither "-11G-" nor "-11E-" leaves the PON type
			// as it was.
			if (str.contains("Customer Version")) {
				if (str.contains("-11G-")) {
					mPonType = OnuConst.PonType.GPON;
				} else if (str.contains("-11E-")) {
					mPonType = OnuConst.PonType.EPON;
				}
			} else if (str.contains("Build Timestamp")) {
				mExtendVersion = BaseOnuTool.getValue(str, ":");
			} else if (str.contains("Hardware Version")) {
				// The hardware version goes through BroadcomTool.getValue, not BaseOnuTool.
				mHardwareVersion = BroadcomTool.getValue(str, ":");
			}

		}
		DeviceInfo info = new DeviceInfo();
		info.ponType = mPonType;
		info.extendVersion = mExtendVersion;
		info.hardwareVersion = mHardwareVersion;
		return (V) info;
	}

	@Override
	public String genCmd(Object... object) {
		return "swversion";

	}
}
