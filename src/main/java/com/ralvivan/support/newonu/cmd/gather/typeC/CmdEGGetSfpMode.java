/*
 * Reads the SFP mode with prolinecmd and maps the numeric code in the reply onto an OpticalSocket
 * value. register wires this parser and its command text into the CommandManager under
 * EG_SFP_MODE_DISPLAY, and parse then receives the raw console output.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public final class CmdEGGetSfpMode implements ICommand {
    @Override
    public <V> V parse(String in) throws ParseException {
        // An empty reply yields BaseOnuTool.retFail() rather than a ParseException, unlike the
        // sibling parsers that throw.
        if (TextUtils.isEmpty(in)) {
            return BaseOnuTool.retFail();
        }
        // The "-1" fallback passed to getDigit lands in the default branch. A code of 0 gives SFF,
        // 1 gives SFP, and 2 or -1 give Other.
        final Integer b = Integer.valueOf(BaseOnuTool.getDigit(in, "-1"));
        switch (b) {
            case 0:
                return (V) OpticalSocket.SFF;
            case 1:
                return (V) OpticalSocket.SFP;
            default:
                return (V) OpticalSocket.Other;
        }
    }

    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_SFP_MODE_DISPLAY.ordinal();
        cmd.name = Cmd1Enum.EG_SFP_MODE_DISPLAY.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public String genCmd(Object... args) {
        return "prolinecmd sfpmode display";
    }
}
