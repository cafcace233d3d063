/*
 * Writes the LOID password from one String argument. The reply is reduced to a Boolean by the
 * shared success and fail check.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 设置 LOID 密码
 * <p>
 * sendcmd 71 pondbg setloidpwd &lt;loid pwd&gt;
 */
class CmdEGSetLoidPwd implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        // The id follows EG_SET_LOID_PWD's position in Cmd1Enum.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SET_LOID_PWD.ordinal();
        cmd.name = Cmd1Enum.EG_SET_LOID_PWD.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // A null or empty reply throws ParseException; otherwise the result is true only for
        // "success" without "fail".
        return ZTEOnuTool.retStandardParse(str);
    }

    @Override
    public String genCmd(Object... param) {
        // An empty password is refused with a RuntimeException naming "loid pwd"; otherwise it is
        // inserted verbatim.
        return ZTEOnuTool.formatParam("sendcmd 71 pondbg setloidpwd %s", "loid pwd", param);
    }
}
