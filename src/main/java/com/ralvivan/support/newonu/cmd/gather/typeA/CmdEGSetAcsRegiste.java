/*
 * Starts a registration with the management system using the LOID and optional password from a
 * LoidAuthInfo. genCmd checks the argument and builds the command line. parse judges the reply
 * with the shared success and fail rule.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/**
 * 以 LOID 向网管发起注册
 * <p>
 * sendcmd 71 othertest tr069test register &lt;loid&gt; [&lt;password&gt;]
 */
class CmdEGSetAcsRegiste implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_ACS_REGISTE's ordinal in Cmd1Enum.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_ACS_REGISTE.ordinal();
        cmd.name = Cmd1Enum.EG_SET_ACS_REGISTE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // checkParams requires one argument, and it must be a LoidAuthInfo or the cast throws
        // ClassCastException.
        LoidAuthInfo info = (LoidAuthInfo) BaseOnuTool.checkParams(1, param)[0];
        // A null or empty LOID is rejected with RuntimeException before any command text is built.
        if (TextUtils.isEmpty(info.getLoid())) {
            throw new RuntimeException("参数为空 loid");
        }
        // Values are appended verbatim, separated by single spaces. For example, LOID "abc" with
        // password "p1" gives "sendcmd 71 othertest tr069test register abc p1"; with an empty
        // password the command ends at "abc".
        String cmd = "sendcmd 71 othertest tr069test register " + info.getLoid();
        // The password is optional: without it the ONU registers with the LOID alone.
        return TextUtils.isEmpty(info.getPassword()) ? cmd : cmd + " " + info.getPassword();
    }
}
