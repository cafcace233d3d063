/*
 * Reads the LOID authentication state with the same "tcapi show <PON>_LOIDAuth" command as the
 * LOID info query and turns the AuthStatus and ErrorCode lines of the reply into one
 * LoidAuthStatus. The status code is mapped first; code 2 depends on the PON type from OnuState,
 * and a later ErrorCode line can replace that result. genCmd logs the command text before
 * returning it, and register binds this to EG_GET_XPON_LOID_AUTH_STATUS.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGGetXPONLoidAuthStatus implements ICommand {
    /**
     * The log tag is the fully qualified class name.
     */
    private final String TAG = this.getClass().getName().toString();

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
        cmd.name = Cmd1Enum.EG_GET_XPON_LOID_AUTH_STATUS.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... params) {
        String format = String.format("tcapi show %s_LOIDAuth", (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) ? "EPON" : "GPON");
        SenterLog.d(TAG, format);
        return format;
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);
        String[] split = result.split("\r\n");
        if (split.length > 0) {
            // Keeps the last AuthStatus value across iterations so an ErrorCode line can see it;
            // ErrorCode has effect only if AuthStatus came earlier in the reply.
            String name = "";
            for (String line :
                    split) {
                if (line.contains("AuthStatus")) {
                    name = BaseOnuTool.getValue(line, "=");
                    // Codes are tested with contains in the order 0 to 4, so a value with several
                    // digits takes the first match; "10" maps to FAIL_AUTH_INIT because it
                    // contains "0".
                    if (name.contains("0")) {
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                    } else if (name.contains("1")) {
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                    } else if (name.contains("2")) {
                        // On EPON code 2 is a plain FAIL; on any other PON type it already means
                        // the LOID does not exist.
                        if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) {
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
                        } else {
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                        }
                    } else if (name.contains("3")) {
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                    } else if (name.contains("4")) {
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                    }
                } else if (line.contains("ErrorCode")) {
                    // the error code refines a failed (status 2) authentication
                    String error = BaseOnuTool.getValue(line, "=");
                    // This test runs on any PON type; AuthStatus=2 then ErrorCode=2 ends as
                    // FAIL_AUTH_PASSWORD_ERROR, and an error code with none of 1 to 3 keeps the
                    // status set from AuthStatus.
                    if (name.contains("2")) {
                        if (error.contains("1")) {
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                        } else if (error.contains("2")) {
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                        } else if (error.contains("3")) {
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                        }
                    }
                }
            }
        }
        // If no AuthStatus line carries a known code, the status field keeps its default.
        return (V) loidAuthStatus;
    }
}
