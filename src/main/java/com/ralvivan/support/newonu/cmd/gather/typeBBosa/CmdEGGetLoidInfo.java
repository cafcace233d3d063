/*
 * Fetches the configured LOID and its password by running loid show, and wraps them in a
 * LoidAuthInfo. parse throws ParseException only for an empty reply. Otherwise it takes the text
 * after ':' on the LOID: and Password: lines, and leaves either value null if its line is absent.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGGetLoidInfo implements ICommand {

    private static final String TAG = CmdEGGetLoidInfo.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_LOID_INFO.ordinal();
            cmd.name = Cmd1Enum.EG_GET_LOID_INFO.toString();
            // No waitTime is assigned, so the Cmd2Impl default applies.
            cmd.attribute = 196608;
            cmd.command = CmdEGGetLoidInfo.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        // the output carries the LOID password, so only its size is logged
        SenterLog.d(TAG, "loid show output length: " + strExecuteResult.length());
        String sLoid = null;
        String sPwd = null;

        String[] temps = strExecuteResult.split("\r\n");
        if (temps.length > 0) {
            for (String temp : temps) {
                // LOID: is tested first, so a line containing both markers fills only sLoid. A
                // later matching line overwrites an earlier one.
                if (temp.contains("LOID:")) {
                    sLoid = BaseOnuTool.getValue(temp, ":");
                } else if (temp.contains("Password:")) {
                    sPwd = BaseOnuTool.getValue(temp, ":");
                }
            }
        }
        LoidAuthInfo loidAuthInfo = new LoidAuthInfo(sLoid, sPwd);
        return (V) loidAuthInfo;
    }

    @Override
    public String genCmd(Object... parameters) {
        return "loid show";
    }
}
