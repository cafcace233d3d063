/*
 * Asks for device information and copies the PonType, HardwareVersion, ExtendVersion and Operator
 * lines of the reply into a DeviceInfo. Lines with other keys are ignored.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showdevinfo
 * <p>
 * read command success.
 * PonType:GPON
 * HardwareVersion:&lt;hw&gt;
 * ExtendVersion:&lt;version&gt;
 * Operator:CTCC
 */
class CmdEGGetDeviceInfo implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        DeviceInfo info = new DeviceInfo();
        for (String line : str.split("\r\n")) {
            // The value is extracted for every line, including lines that match no key below.
            String value = ZTEOnuTool.getValue(line, ":");
            if (line.startsWith("PonType:")) {
                // Any value containing "EPON" gives EPON; every other value, including unexpected
                // text, gives GPON.
                info.ponType = value.contains("EPON") ? OnuConst.PonType.EPON : OnuConst.PonType.GPON;
            } else if (line.startsWith("HardwareVersion:")) {
                info.hardwareVersion = value;
            } else if (line.startsWith("ExtendVersion:")) {
                info.extendVersion = value;
            } else if (line.startsWith("Operator:")) {
                info.operator = value;
            }
        }
        // Missing lines leave their fields at DeviceInfo's defaults. Unlike CmdEGGetITMSInfo, no
        // field is required here.
        return (V) info;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 othertest tr069test showdevinfo";
    }
}
