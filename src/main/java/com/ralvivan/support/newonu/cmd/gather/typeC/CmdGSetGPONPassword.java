/*
 * Builds the "prolinecmd xponpwd set" line for a password, registered under G_SET_GPON_PASSWORD.
 * An empty reply is a ParseException; any other reply goes to retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdGSetGPONPassword implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.G_SET_GPON_PASSWORD.ordinal();
            cmd2.name = Cmd1Enum.G_SET_GPON_PASSWORD.toString();
            cmd2.attribute = 65536;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // params[0] is read directly, without checkParams. A null or empty value becomes two
        // double quotes, which a shell passes as an empty argument. Non-empty values are
        // single-quoted, so x'y becomes 'x'\''y'.
        String psw = (String) params[0];
        if (TextUtils.isEmpty(psw)) {
            psw = "\"\"";
        } else {
            psw = shellQuote(psw);
        }
        return String
                .format("prolinecmd xponpwd set %s", psw);
    }

    /**
     * Each ' inside the value becomes '\'' and the result is wrapped in single quotes, so the
     * shell receives the original text unchanged.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        // An empty reply is rejected here, before retEmptyParse sees it.
        if (TextUtils.isEmpty(msg))
            throw new ParseException("命令没有返回", 0);
        return HisenseTool.retEmptyParse(msg);
    }
}
