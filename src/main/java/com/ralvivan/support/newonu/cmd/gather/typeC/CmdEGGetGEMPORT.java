/*
 * Asks the PON manager for the GPON GEM ports and returns their numbers joined into one string.
 * parse logs the raw reply, then scans each CRLF line that contains "GEM Port:". It takes the
 * digits of that port field, keeping the lines in their original order.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

final class CmdEGGetGEMPORT implements ICommand {

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_GEMPORT.ordinal();
            cmd.name = Cmd1Enum.EG_GET_GEMPORT.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "ponmgr gpon get gemport";
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        SenterLog.e("CmdEGGetGEMPORT", str);
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] data = str.split("\r\n");
            // Starts empty, so a reply with no "GEM Port:" line returns "" rather than throwing.
            String result = "";
            for (String value : data) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.contains("GEM Port:")) {
                    // The port runs from the label to the next comma, or to the end of the line.
                    int portStart = value.indexOf("GEM Port:");
                    // The field runs from the label to the next comma after it, or to the end of
                    // the line when there is no comma. This keeps digits from later fields on the
                    // same line out of the port number.
                    int portEnd = value.indexOf(",", portStart);
                    String gemPort = value.substring(portStart, portEnd < 0 ? value.length() : portEnd);
                    // The first port is stored without a separator, and each later one is appended
                    // after ", ". Three port lines therefore give three numbers with two
                    // separators.
                    if (result.length() == 0) {
                        result = HisenseTool.getDigit(gemPort);
                    } else {
                        result = result + ", " + HisenseTool.getDigit(gemPort);
                    }
                }
            }
            return (V) result;
        }
    }

}
