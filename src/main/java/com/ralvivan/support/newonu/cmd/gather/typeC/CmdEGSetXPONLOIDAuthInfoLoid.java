/*
 * Builds a prolinecmd line that sets the LOID, choosing the epon or gpon form from the PON type
 * held in the OnuState singleton when genCmd runs. The value is single-quoted before it joins the
 * line, and the reply goes to retEmptyParse.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class CmdEGSetXPONLOIDAuthInfoLoid implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal();
            cmd2.name = Cmd1Enum.EG_SET_XPON_LOID_AUTH_INFO_LOID.toString();
            cmd2.attribute = 196608;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        String loid = (String) BaseOnuTool.checkParams(1, params)[0];
        String type;
        // A null or empty LOID fails here with a RuntimeException, before any command text is
        // built.
        if (TextUtils.isEmpty(loid))
            throw new RuntimeException("没有找到设置的loid参数值");
        else {
            // Any PON type other than EPON, null included, selects the gpon form.
            if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) {
                type = "epon";
            } else {
                type = "gpon";
            }
        }
        // LOID abc on an EPON device gives "prolinecmd eponloid set 'abc'".
        return String.format("prolinecmd %sloid set %s", type, shellQuote(loid));
    }

    /**
     * Quotes a value for a POSIX shell. Each ' becomes '\'' (close the quote, add an escaped
     * quote, reopen). So a'b turns into 'a'\''b', which the shell reads back as a'b.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        return HisenseTool.retEmptyParse(msg);
    }
}
