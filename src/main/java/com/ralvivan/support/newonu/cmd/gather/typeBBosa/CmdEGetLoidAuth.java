/*
 * Sends "loid showauthstatus" and turns the reply into a LoidAuthStatus. parse starts at FAIL and,
 * for each line containing "LOID Auth", takes the text after ":" through BaseOnuTool.getValue. It
 * sets SUCCESS or FAIL when that text equals one of those words exactly. An empty reply throws
 * ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGetLoidAuth implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.E_GET_LOID_AUTH.ordinal();
            command.name = Cmd1Enum.E_GET_LOID_AUTH.toString();
            command.attribute = 131072;
            command.waitTime = 17 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        if (TextUtils.isEmpty(originalStr)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
            // This default stays in place when no line yields SUCCESS, so a reply without any
            // "LOID Auth" line reads as failed.
            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
            String[] split = originalStr.split("\r\n");
            for (String string : split) {
                if (TextUtils.isEmpty(string)) continue;
                if (string.contains("LOID Auth")) {
                    string = BaseOnuTool.<String>getValue(string, ":");

                    // The comparisons are exact and case-sensitive, and any other value leaves the
                    // previous state. With several "LOID Auth" lines, the last SUCCESS or FAIL
                    // decides.
                    if ("FAIL".equals(string)) {
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
                    } else if ("SUCCESS".equals(string)) {
                        SenterLog.e("SystemOper", "parse: success");
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                    }
                }
            }
            return (V) loidAuthStatus;
        }
    }

    @Override
    public String genCmd(Object... params) {
        return "loid showauthstatus";
    }

}
