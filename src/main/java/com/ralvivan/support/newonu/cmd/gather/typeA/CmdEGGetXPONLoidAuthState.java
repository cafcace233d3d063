/*
 * Reads the LOID authentication state and maps the ONU's numeric code onto
 * LoidAuthStatus.AuthStatus. parse stops at the first line that mentions LoidAuthState, extracts
 * its number and looks it up in STATES. A reply without such a line is an error, not a default
 * state.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * sendcmd 71 pondbg getloidauthstate
 * <p>
 * LoidAuthState: 0 初始, 1 成功, 2 LOID 不存在, 3 密码错误, 4 LOID 冲突
 */
class CmdEGGetXPONLoidAuthState implements ICommand {
    /**
     * The array is indexed directly by the device code, so each entry's position must equal its
     * code: index 3 is FAIL_AUTH_PASSWORD_ERROR. Inserting or reordering entries shifts every
     * mapping after that point.
     */
    private static final LoidAuthStatus.AuthStatus[] STATES = {
            LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT,
            LoidAuthStatus.AuthStatus.SUCCESS,
            LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST,
            LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR,
            LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT
    };

    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_GET_LOID_AUTH_STATE's ordinal, so it moves if Cmd1Enum is reordered.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_LOID_AUTH_STATE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_LOID_AUTH_STATE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // A null or empty reply throws ParseException before any line is examined.
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        for (String line : str.split("\r\n")) {
            // This uses contains, not startsWith, so the key may appear anywhere in the line, and
            // only the first such line is used.
            if (line.contains("LoidAuthState")) {
                // Whatever getDigit returns goes to Integer.parseInt, which throws
                // NumberFormatException, not ParseException, on non-numeric text.
                String state = ZTEOnuTool.getDigit(line, "-1");
                // For example, code 2 selects FAIL_AUTH_LOID_NOT_EXIST, while 5 or -1 fall outside
                // 0..4 and become FAIL.
                int i = Integer.parseInt(state);
                LoidAuthStatus status = new LoidAuthStatus();
                // A state outside the known codes is a plain failure.
                status.setAuthStatus(i >= 0 && i < STATES.length ? STATES[i] : LoidAuthStatus.AuthStatus.FAIL);
                return (V) status;
            }
        }
        // This is reached only when no line contains LoidAuthState.
        throw new ParseException("没有 LoidAuthState", 0);
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 pondbg getloidauthstate";
    }
}
