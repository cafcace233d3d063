package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdGGetSNPrefix implements ICommand {
    private static final String TAG = CmdGGetSNPrefix.class.getSimpleName();

    public void register(CommandManager registerer) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.G_GET_SN_PREFIX.ordinal();
        cmd.name = Cmd1Enum.G_GET_SN_PREFIX.toString();
        cmd.attribute = 0x10000;
        cmd.command = this;
        registerer.register(cmd);
    }

    @SuppressWarnings("unchecked")
    public <V> V parse(String rawRetString) throws ParseException {
        int pos1;
        int pos2;
        String retStr;
        if (!TextUtils.isEmpty(rawRetString)) {
            SenterLog.d(TAG, rawRetString);
            // Line breaks become spaces here, unlike the SN and password readers, and the trim
            // below removes only the outer ones.
            retStr = rawRetString.replace("\r\n", " ");
            pos1 = retStr.indexOf("get tag:");
            pos2 = retStr.indexOf("tag end");
            if (pos1 > -1 && pos2 > -1) {
                SenterLog.d(TAG, retStr);
                // "tag end" must not come before the end of "get tag:", or substring throws
                // StringIndexOutOfBoundsException.
                retStr = retStr.substring(pos1 + "get tag:".length(), pos2);
                SenterLog.d(TAG, "pos1:" + pos1 + ",pos2:" + pos2);
                SenterLog.d(TAG, retStr);
                retStr = retStr.trim();
                SenterLog.d(TAG, "before decode:" + retStr);
                retStr = ZTEOnuTool.trans16TOASCII(retStr);
                SenterLog.d(TAG, "SN Prefix:" + retStr);
                return (V) retStr;
            }
        }
        // Null or empty input and a reply missing either marker are all reported with the same
        // message.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        // Reads slot 2176, the same number CmdGSetSNPrefix writes with "setmac 1 2176".
        return "setmac 2 2176";
    }
}
