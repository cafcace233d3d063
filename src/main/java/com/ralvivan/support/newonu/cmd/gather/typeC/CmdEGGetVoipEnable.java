/*
 * Asks tcapi for the Enable value of VoIPBasic_Entry0 and reports it as BaseOnuTool's success or
 * fail result. register binds the command to EG_GET_VOIP_ENABLE, and parse works on the whole
 * reply without splitting it into lines.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdEGGetVoipEnable implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIP_ENABLE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIP_ENABLE.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }
        // This is a case-sensitive substring test: Yes anywhere in the output gives success, while
        // No or a lowercase yes gives fail.
        if (in.contains("Yes")) {
            return BaseOnuTool.retSuccess();
        }
        return BaseOnuTool.retFail();
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi get VoIPBasic_Entry0 Enable";
    }
}
