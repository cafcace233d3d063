/*
 * Reads the ONU's LOID and LOID password. genCmd returns a fixed read command that takes no
 * arguments, and parse turns the reply's "LOID:" and "Password:" lines into one LoidAuthInfo.
 * register links the entry back to this object through cmd.command.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * sendcmd 71 pondbg getloid
 * <p>
 * read command success.
 * LOID:&lt;loid&gt;
 * Password:&lt;password&gt;
 */
class CmdEGGetXPONLoidAuthInfo implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id is the ordinal of EG_GET_LOID_AUTH_INFO, so reordering Cmd1Enum changes the id
        // registered here.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_LOID_AUTH_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_LOID_AUTH_INFO.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // TextUtils.isEmpty catches both null and "", so a missing reply fails here before any
        // LoidAuthInfo is built.
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        LoidAuthInfo info = new LoidAuthInfo();
        // The reply is split on CRLF, and lines without either prefix are skipped. A field whose
        // line never appears keeps LoidAuthInfo's own value, and a repeated prefix overwrites the
        // earlier value.
        for (String line : str.split("\r\n")) {
            if (line.startsWith("LOID:")) {
                info.setLoid(ZTEOnuTool.getValue(line, ":"));
            } else if (line.startsWith("Password:")) {
                info.setPassword(ZTEOnuTool.getValue(line, ":"));
            }
        }
        // This is an unchecked cast, so the caller's V must accept LoidAuthInfo or the caller gets
        // a ClassCastException.
        return (V) info;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getloid";
    }
}
