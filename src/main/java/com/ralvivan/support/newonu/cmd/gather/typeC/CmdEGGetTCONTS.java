package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * Lists the TCONT IDs reported by the device as one comma-separated string, for example "1, 2, 3".
 */
final class CmdEGGetTCONTS implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_TCONTS.ordinal();
        cmd.name = Cmd1Enum.EG_GET_TCONTS.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        SenterLog.e("CmdEGGetTCONTS", in);
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }

        // collects the TCONT IDs as a comma-separated list
        String strRet = "";
        final String retStrings[] = in.split("\r\n");
        for (String str : retStrings) {
            // Only lines containing "TCONT ID:" count; the ID is read from that label up to the
            // next comma after it, or to the end of the line if there is none.
            if (!TextUtils.isEmpty(str) && str.contains("TCONT ID:")) {
                int idStart = str.indexOf("TCONT ID:");
                int idEnd = str.indexOf(",", idStart);
                String subStr = str.substring(idStart, idEnd < 0 ? str.length() : idEnd);
                if (strRet.length() == 0) {
                    strRet = HisenseTool.getDigit(subStr);
                } else {
                    strRet += ", " + HisenseTool.getDigit(subStr);
                }
            }
        }
        // Non-empty output with no matching line yields an empty string, not an exception.
        return (V) strRet;
    }

    @Override
    public String genCmd(Object... args) {
        return "ponmgr gpon get tcont";
    }
}
