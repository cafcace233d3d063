/*
 * Builds a tftp command that uploads the local file /var/omci.msg, under the remote name omci.msg,
 * to the host given as the single parameter. It registers as G_SET_PULL_OMCI, and its reply is not
 * examined.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGSetCatchOMCI implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_SET_PULL_OMCI.ordinal();
            cmd.name = Cmd1Enum.G_SET_PULL_OMCI.toString();
            cmd.attribute = 65536;
            // At 136000 this is eight times the 17000 waitTime the other commands here use.
            cmd.waitTime = 136000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        String param = (String) BaseOnuTool.checkParams(1, params)[0];
        return "tftp -p -r omci.msg -l  /var/omci.msg " + shellQuote(param);
    }

    /**
     * Wraps the value in single quotes and rewrites each inner quote as '\'', so a'b becomes
     * 'a'\''b'. A null value becomes 'null' through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String beCommandedString) throws ParseException {
        return (V) BroadcomTool.retStandardParse("SUCCESS");
    }

}
