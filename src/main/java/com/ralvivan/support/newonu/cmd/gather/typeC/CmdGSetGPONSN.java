/*
 * Builds the "prolinecmd xponsn set" line for a serial number, registered under G_SET_GPON_SN. The
 * reply must be non-empty and is then passed to retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdGSetGPONSN implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.G_SET_GPON_SN.ordinal();
            cmd2.name = Cmd1Enum.G_SET_GPON_SN.toString();
            cmd2.attribute = 65536;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // params[0] is cast directly. A null or empty value throws, unlike the password setter,
        // which sends an empty argument. For example, ABCD1234 gives "prolinecmd xponsn set
        // 'ABCD1234'".
        String sn = (String) params[0];
        if (TextUtils.isEmpty(sn)) {
            throw new RuntimeException("参数为空sn prefix");
        }
        return String
                .format("prolinecmd xponsn set %s", shellQuote(sn));
    }

    /**
     * Produces a single-quoted shell word, turning each ' into '\''; a'b comes out as 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        // An empty reply throws ParseException at offset 0; otherwise retEmptyParse decides the
        // result.
        if (TextUtils.isEmpty(msg))
            throw new ParseException("命令没有返回", 0);
        return HisenseTool.retEmptyParse(msg);
    }
}
