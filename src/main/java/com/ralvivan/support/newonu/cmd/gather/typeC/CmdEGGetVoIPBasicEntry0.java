/*
 * Parses tcapi show VoIPBasic_Entry0 into a VoIP bean carrying that node's enable flag and SIP
 * account fields. register binds this object to EG_GET_VOIPBASICENTRY0 with the common attribute
 * and waitTime. parse matches each non-blank line against fixed key prefixes and calls the
 * matching setter, so a repeated key overwrites the earlier value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPBasicEntry0 implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIPBASICENTRY0.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIPBASICENTRY0.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        VoIP voip = new VoIP();
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Lines are split on CRLF only. Output that uses bare newlines would arrive as a single
        // line and could match at most its first key.
        final String retStrings[] = in.split("\r\n");
        for (String str : retStrings) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }

            if (str.startsWith("Enable=")) {
                // Only the word Yes, in any case, enables the port. Enable=Yes or Enable=yes give
                // true, while Enable=No or Enable=1 give false.
                voip.setVoIPBasicPortEnable("Yes".equalsIgnoreCase(BaseOnuTool.getValue(str, "=")));
            } else if (str.startsWith("SIPAuthenticationName=")) {
                voip.setVoIPBasicSIPAuthenticationName(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPPassword=")) {
                voip.setVoIPBasicSIPPassword(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPDisplayName=")) {
                voip.setVoIPBasicSIPDisplayName(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPDisplayNumber=")) {
                voip.setVoIPBasicSIPDisplayNumber(BaseOnuTool.getValue(str, "="));
            }
        }

        return (V) voip;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show VoIPBasic_Entry0";
    }
}
