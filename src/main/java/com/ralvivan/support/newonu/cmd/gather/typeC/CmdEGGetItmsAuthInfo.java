/*
 * Sends "tcapi show DeviceInfo" and copies four values from the reply into an ItmsAuthInfo:
 * manufacturer OUI, model name, and customer software and hardware versions. parse checks each
 * CRLF line against these keys and stores the value split off at "=". A field whose line is absent
 * keeps whatever ItmsAuthInfo starts with. A repeated key overwrites the earlier value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

/**
 * <h1>
 * 设备信息
 * CDATA:
 * <ul>
 * <li>
 * <p>
 * send(中兴香港,天邑)
 * <p>
 * tcapi show DeviceInfo
 * <p>
 * recv(中兴香港,天邑)
 * <ul>
 * <li>CTMG DeviceInfo:</p>
 * <li>HWVersion=WS5205_IOT_3.1H</p>
 * <li>HWVerMajorNum=3</p>
 * <li>HWVerMinorNum=1</p>
 * <li>HWVerBackNum=H</p>
 * <li>ManufacturerOUI=001A34</p>
 * <li>ModelName=WS5205_SJC02</p>
 * <li>CustomerSWVersion=V1.0.1</p>
 * <li>CustomerHWVersion=V1.0.1</p>
 * <li>+++getting device RespTime3
 * <li>OK
 */
class CmdEGGetItmsAuthInfo implements ICommand {

	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd cmd = new Cmd2Impl();
			cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
			cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
			cmd.attribute = 196608;
			cmd.waitTime = 17000;
			cmd.command = this;
			cm.register(cmd);
		}
	}

	@Override
	public String genCmd(Object... objContext) {
		return "tcapi show DeviceInfo";
	}

	@Override
	public <V> V parse(String str) throws ParseException {
		// Built before the empty check, but an empty or null reply throws, so the caller never
		// gets a blank object for that case.
		ItmsAuthInfo info = new ItmsAuthInfo();
		if (TextUtils.isEmpty(str)) {
			throw new ParseException("命令没有返回", 0);
		} else {
			String[] data = str.split("\r\n");
			for (String value : data) {
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				// The keys are tried with contains in an else-if chain, so each line fills at most
				// one field. Lines such as HWVersion= and HWVerMajorNum= match no key and are
				// ignored. With the sample reply, ModelName yields WS5205_SJC02 and
				// CustomerSWVersion yields V1.0.1.
				if (value.contains("ManufacturerOUI=")) {
					info.manufacturerOUI = BaseOnuTool.getValue(value, "=");
				} else if (value.contains("ModelName=")) {
					info.modelName = BaseOnuTool.getValue(value, "=");
				} else if (value.contains("CustomerSWVersion=")) {
					info.softwareVersion = BaseOnuTool.getValue(value, "=");
				} else if (value.contains("CustomerHWVersion=")) {
					info.hardwareVersion = BaseOnuTool.getValue(value, "=");
				}
			}
		}
		return (V) info;
	}

}
