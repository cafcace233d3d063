/*
 * Reads the InfoVoIP_Entry0 Status value through tcapi and maps the reply text onto a
 * VoIPCommon.VoipStatus constant. register binds this object to EG_GET_VOIP_STATUS with the common
 * attribute and waitTime, and parse runs case-sensitive substring tests on the whole reply.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class CmdEGGetVoipStatus implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIP_STATUS.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIP_STATUS.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        VoIPCommon.VoipStatus status = VoIPCommon.VoipStatus.initializing;
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }
        // The first matching keyword wins, so the order of these tests decides the result when the
        // output holds several keywords. Unregistering is not caught by the Registering test
        // because the capital R differs.
        if (in.contains("Up")) {
            return (V) status.up;
        } else if (in.contains("Initializing")) {
            return (V) status.initializing;
        } else if (in.contains("Registering")) {
            return (V) status.registering;
        } else if (in.contains("Unregistering")) {
            return (V) status.unregistering;
        } else if (in.contains("Error")) {
            return (V) status.error;
        } else if (in.contains("Disabled")) {
            return (V) status.disabled;
        }
        // Text that matches none of the keywords, such as Idle, is reported as initializing.
        return (V) status.initializing;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi get InfoVoIP_Entry0 Status";
    }
}
