/*
 * Fetches the VoIPAdvanced_Common node with tcapi show and extracts only the SIP domain into a new
 * VoIP bean. register binds this object to EG_GET_VOIPADVANCEDCOMMON with the same attribute and
 * waitTime as its siblings, and parse walks the reply line by line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPAdvancedCommon implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        VoIP voip = new VoIP();
        // Empty output is treated as an error rather than returned as an empty bean.
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }

        // The loop stops at the first SIPDomain= line, so a later duplicate is ignored. If no such
        // line appears, the VoIP comes back with nothing set by this parse.
        final String retStrings[] = in.split("\r\n");
        for (String str : retStrings) {
            if (!TextUtils.isEmpty(str) && str.startsWith("SIPDomain=")) {
                voip.setVoIPAdvancedSIPDomain(BaseOnuTool.getValue(str, "="));
                break;
            }
        }
        return (V) voip;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show VoIPAdvanced_Common";
    }
}
