/*
 * Runs tcapi show VoIPH248_Entry0 and copies just the physical termination ID into a new VoIP
 * bean. register ties this object to EG_GET_VOIPH248_ENTRY0 with the shared attribute and a
 * waitTime of 17000, and parse receives the device's raw reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPH248Entry0 implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIPH248_ENTRY0.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIPH248_ENTRY0.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        VoIP voip = new VoIP();
        // Empty output throws. Output that lacks the key instead returns a bean with nothing set
        // by this parse.
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }

        final String retStrings[] = in.split("\r\n");
        for (String str : retStrings) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }

            if (str.startsWith("PhysicalTermID=")) {
                voip.setVoIPH248PhysicalTermID(BaseOnuTool.getValue(str, "="));
                // Only the first PhysicalTermID= line is used; the loop ends there, so later lines
                // are not scanned.
                break;
            }
        }

        return (V) voip;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show VoIPH248_Entry0";
    }
}
