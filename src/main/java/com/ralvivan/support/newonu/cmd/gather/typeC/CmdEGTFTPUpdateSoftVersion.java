/*
 * Starts an upgrade that fetches the fixed image name tclinux.bin from a caller-given server IP,
 * registered under EG_TFTP_UPDATE_VERSION with a much longer wait than the other commands. parse
 * turns the reply into either the empty result or a FAIL result.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.Locale;

class CmdEGTFTPUpdateSoftVersion implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.EG_TFTP_UPDATE_VERSION.ordinal();
            cmd2.name = Cmd1Enum.EG_TFTP_UPDATE_VERSION.toString();
            cmd2.attribute = 196608;
            // 340 * 1000 is 340000, twenty times the 17 * 1000 used by the other commands here.
            cmd2.waitTime = 340 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }
    }

    @Override
    public String genCmd(Object... params) {
        String ip = (String) BaseOnuTool.checkParams(1, params)[0];
        String fileName = "tclinux.bin";
        return String.format(Locale.ENGLISH, "prolinecmd upgrade set filename %s serverip %s", fileName, ip);
    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        // An empty reply, or any reply containing "time" anywhere (also inside words such as
        // "timeout"), yields retStandardParse("FAIL"). Every other reply goes to retEmptyParse.
        if (!TextUtils.isEmpty(msg)
                && !msg.contains("time")
        ) {
            return HisenseTool.retEmptyParse(msg);
        } else {
            return (V) HisenseTool.retStandardParse("FAIL");
        }

    }

}
