/*
 * Reads the WPS mode with "wpsmode display" and reduces the reply to a yes or no: the success
 * result for the number 1, the fail result for an empty reply or any other number. register binds
 * it to EG_WLAN_WPS_MODE_DISPLAY.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

public final class CmdEGGetWlanWpsMode implements ICommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // A null or empty reply returns the fail result rather than throwing.
        if (TextUtils.isEmpty(result)) return BaseOnuTool.retFail();
        // For example, a reply holding 2 parses to 2 and falls through to the fail result.
        int parseInt = Integer.parseInt(BaseOnuTool.getDigit(result, "0"));
        if (parseInt == 1) return BaseOnuTool.retSuccess();
        return BaseOnuTool.retFail();
    }

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_WLAN_WPS_MODE_DISPLAY.ordinal();
        cmd.name = Cmd1Enum.EG_WLAN_WPS_MODE_DISPLAY.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... objects) {
        //CMD://prolinecmd wpsmode display
        return String.format("prolinecmd wpsmode display");
    }
}
