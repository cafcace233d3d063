package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdGGetSN implements ICommand {
    public void register(CommandManager registerer) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.G_GET_SN.ordinal();
        cmd.name = Cmd1Enum.G_GET_SN.toString();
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
            // Line breaks are dropped so a value split across lines joins up again.
            retStr = rawRetString.replace("\r\n", "");
            pos1 = retStr.indexOf("get tag:");
            pos2 = retStr.indexOf("tag end");
            // "tag end" before the end of "get tag:" makes substring throw
            // StringIndexOutOfBoundsException, not ParseException.
            if (pos1 > -1 && pos2 > -1)
                return (V) ZTEOnuTool.trans16TOASCII(retStr.substring(
                        pos1 + "get tag:".length(), pos2));
        }
        // Null, empty or missing markers all end here.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "setmac 2 2177";
    }
}
