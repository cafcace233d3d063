/*
 * Reports which optical socket type the unit uses, as an OpticalSocket value: genCmd gives the
 * display command, parse maps the number in its output, and register binds the parser under
 * EG_SFP_MODE_DISPLAY.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public final class CmdEGGetSfpMode implements ICommand {
    @Override
    public String genCmd(Object... args) {
        return "prolinecmd sfpmode display";
    }

    /**
     * Empty output does not throw here. Instead it returns whatever BaseOnuTool.retFail() gives,
     * so callers may receive a value that is not an OpticalSocket.
     */
    @Override
    public <V> V parse(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            return (V) BaseOnuTool.retFail();
        }
        // The helper is called with "-1" as its second argument. A result of 0 maps to SFF and 1
        // to SFP; any other number, such as -1, maps to Other. Non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        int value=Integer.valueOf(BaseOnuTool.getDigit(result,"-1"));
        switch (value){
            case 0:
                return (V) OpticalSocket.SFF;
            case 1:
                return (V) OpticalSocket.SFP;
            default:
                return (V)OpticalSocket.Other;
        }
    }

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_SFP_MODE_DISPLAY.ordinal();
            c.name = Cmd1Enum.EG_SFP_MODE_DISPLAY.toString();
            c.attribute = 196608;
            c.waitTime = 17000;
            c.command = this;
            cm.register(c);
        }
    }
}
