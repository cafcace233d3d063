/*
 * Reads the LOID and its password with a "tcapi show" command whose node name depends on the
 * current PON type. genCmd consults OnuState, so the PON type must be set before the command text
 * is built; parse then scans the CRLF-separated reply and copies the values into one LoidAuthInfo.
 * register binds it to EG_GET_XPON_LOID_AUTH_INFO.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

class CmdEGGetXPONLoidAuthInfo implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_XPON_LOID_AUTH_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_XPON_LOID_AUTH_INFO.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... params) {
        // Any PON type other than EPON, an unset one included, selects the GPON node; EPON gives
        // "tcapi show EPON_LOIDAuth".
        return String.format("tcapi show %s_LOIDAuth", (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) ? "EPON" : "GPON");
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        LoidAuthInfo loidAuthInfo = new LoidAuthInfo();
        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);
        String[] split = result.split("\r\n");
        if (split.length > 0) {
            for (String temp :
                    split) {
                // contains matches both the plain and the index-0 key; when several lines match,
                // the last one wins because each call overwrites the field.
                if (temp.contains("LOID=") || temp.contains("LOID0=")) {
                    loidAuthInfo.setLoid(BaseOnuTool.getValue(temp, "="));
                } else if (temp.contains("Password=") || temp.contains("Password0=")) {
                    loidAuthInfo.setPassword(BaseOnuTool.getValue(temp, "="));
                }
            }
        }
        // If neither key appears, the returned LoidAuthInfo keeps its default field values.
        return (V) loidAuthInfo;
    }
}
