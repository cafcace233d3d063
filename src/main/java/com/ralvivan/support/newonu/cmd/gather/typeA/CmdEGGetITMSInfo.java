/*
 * Reads the model name and the hardware and software versions from the showdevice reply into an
 * ItmsAuthInfo. A reply without a ModelName line is rejected.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showdevice
 * <p>
 * read command success.
 * ModelName:&lt;model&gt;
 * HardwareVersion:&lt;hw&gt;
 * SoftwareVersion:&lt;sw&gt;
 */
class CmdEGGetITMSInfo implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_ITMS_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_ITMS_INFO.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        ItmsAuthInfo info = new ItmsAuthInfo();
        // Lines are split on CRLF. A reply using bare LF stays one line that starts with "read
        // command success.", so no key matches and the ModelName check fails.
        for (String line : str.split("\r\n")) {
            if (line.startsWith("ModelName:")) {
                // A later line with the same key overwrites the earlier value.
                info.modelName = ZTEOnuTool.getValue(line, ":");
            } else if (line.startsWith("HardwareVersion:")) {
                info.hardwareVersion = ZTEOnuTool.getValue(line, ":");
            } else if (line.startsWith("SoftwareVersion:")) {
                info.softwareVersion = ZTEOnuTool.getValue(line, ":");
            }
        }
        // The model name decides the PON type, so a reply without it is no answer.
        if (info.modelName == null) throw new ParseException("没有 ModelName", 0);
        return (V) info;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 othertest tr069test showdevice";
    }
}
