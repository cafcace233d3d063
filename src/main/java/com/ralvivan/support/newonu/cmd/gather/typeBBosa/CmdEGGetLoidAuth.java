/*
 * Reports LOID authentication state by running loid showauthstatus and mapping the text after ':'
 * on the LOID Auth line to an AuthStatus inside a LoidAuthStatus. An empty reply throws
 * ParseException, but any non-empty reply yields a result, which is FAIL when no LOID Auth line
 * appears. Each matching line overwrites the status, so the last one wins.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus.AuthStatus;

import java.text.ParseException;

class CmdEGGetLoidAuth implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_LOID_AUTH.ordinal();
            cmd.name = Cmd1Enum.EG_GET_LOID_AUTH.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetLoidAuth.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        LoidAuthStatus result = new LoidAuthStatus();
        // FAIL is preset so that output lacking any LOID Auth line still returns a definite
        // status.
        result.setAuthStatus(AuthStatus.FAIL);
        String[] mResult = strExecuteResult.split("\r\n");
        for (String s : mResult) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (s.contains("LOID Auth")) {
                String loidAuthStatus = BaseOnuTool.getValue(s, ":");
                // An empty value after ':' gives FAIL_AUTH_INIT, the same outcome as an
                // unrecognised value in the final else.
                if (TextUtils.isEmpty(loidAuthStatus)) {
                    result.setAuthStatus(AuthStatus.FAIL_AUTH_INIT);
                } else if (loidAuthStatus.contains("ERROR_UNKNOWN")) {
                    result.setAuthStatus(AuthStatus.FAIL);
                } else if (loidAuthStatus.contains("PASSWORD_ERROR")) {
                    result.setAuthStatus(AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                } else if (loidAuthStatus.contains("LOID_REUSED")) {
                    result.setAuthStatus(AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                } else if (loidAuthStatus.contains("LOID_NONE")) {
                    result.setAuthStatus(AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                } else if (loidAuthStatus.contains("SUCCESS")) {
                    result.setAuthStatus(AuthStatus.SUCCESS);
                } else {
                    result.setAuthStatus(AuthStatus.FAIL_AUTH_INIT);
                }
            }
        }
        return (V) result;
    }

    @Override
    public String genCmd(Object... parameters) {
        return "loid showauthstatus";
    }
}
