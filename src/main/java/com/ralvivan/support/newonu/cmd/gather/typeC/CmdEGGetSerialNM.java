/*
 * Registers the shell command tcapi get DeviceInfo_devParaDynamic SerialNum and turns its reply
 * into a String. register fills a Cmd2Impl with the enum's ordinal and name, attribute 196608 and
 * a waitTime of 17000, then hands it to the manager. genCmd supplies the command line and parse
 * reads the device's output.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetSerialNM implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        // A null manager makes registration a silent no-op.
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM.ordinal();
        cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        // the first purely alphanumeric line is taken as the serial number
        if (!TextUtils.isEmpty(in)) {
            final String retStrings[] = in.split("\r\n");
            for (String str : retStrings) {
                String strDigit = BaseOnuTool.getPatternValue(str, "^[A-Za-z0-9]+$");
                if (!TextUtils.isEmpty(strDigit)) {
                    return (V) strDigit;
                }
            }
        }
        // Reached both for an empty reply and for a reply in which no CRLF-separated line matches
        // the anchored pattern, so callers get one error for either case.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi get DeviceInfo_devParaDynamic SerialNum";
    }
}
