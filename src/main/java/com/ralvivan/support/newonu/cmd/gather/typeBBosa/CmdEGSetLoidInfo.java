/*
 * Builds and registers the device command that sets a LOID, optionally with a password, from a
 * LoidAuthInfo bean. register adds it to a CommandManager under the EG_SET_LOID_PWD entry. The
 * manager then uses genCmd to get the command line and parse to turn the reply into a result
 * through BroadcomTool.retStandardParse.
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

class CmdEGSetLoidInfo implements ICommand {
    private static final String TAG = CmdEGSetLoidInfo.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            // id and name both come from the same enum constant. id is its ordinal, so reordering
            // Cmd1Enum changes the registered id.
            command.id = Cmd1Enum.EG_SET_LOID_PWD.ordinal();
            command.name = Cmd1Enum.EG_SET_LOID_PWD.toString();
            command.attribute = 196608;
            command.waitTime = 17 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public String genCmd(Object... params) {
        params = BaseOnuTool.checkParams(1, params);
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) params[0];
        String loid = loidAuthInfo.getLoid();
        String pwd = loidAuthInfo.getPassword();
        // An empty or null loid is logged and thrown as an error. An empty or null password is
        // allowed and only drops the --password option; e.g. loid "abc" with password "" gives
        // "loid --loid abc".
        if (TextUtils.isEmpty(loid)) {
            SenterLog.e(TAG, "没有找到设置的loid参数值");
            throw new RuntimeException("没有找到设置的loid参数值");
        } else if (TextUtils.isEmpty(pwd)) {
            return String.format("loid --loid %s", requireSingleLine(loid));
        } else {
            return String.format("loid --loid %s --password %s", requireSingleLine(loid),
                    requireSingleLine(pwd));
        }
    }

    /**
     * Rejects any value holding CR or LF, so one argument cannot add a second command line. Null
     * is returned unchanged.
     */
    private static String requireSingleLine(String value) {
        if (value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)) {
            throw new IllegalArgumentException("value must not contain line breaks");
        }
        return value;
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        return BroadcomTool.<V>retStandardParse(originalStr);
    }

}
