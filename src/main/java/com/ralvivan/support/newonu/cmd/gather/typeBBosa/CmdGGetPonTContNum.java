/*
 * Reads the total T-CONT count of AniG entry 1 through a fixed "mdm getpv" path and returns it as
 * a String. parse follows the same rules as the AllocId reader: it takes the first "Param value"
 * line and falls back to "0".
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGGetPonTContNum implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_GET_PON_TCONT_COUNT.ordinal();
            cmd.name = Cmd1Enum.G_GET_PON_TCONT_COUNT.toString();
            cmd.attribute = 65536;
            cmd.command = this;

            cmdManager.register(cmd);
        }

    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {
        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        // Despite its name, allocId holds the T-CONT count here. It stays 0 when the reply has no
        // "Param value" line or when that line's value is empty or not numeric.
        int allocId = 0;
        for (String lineString : rawRetString.split("\r\n")) {
            if (!TextUtils.isEmpty(lineString)) {
                lineString = lineString.trim();
                if (!TextUtils.isEmpty(lineString) && lineString.contains("Param value")) {
                    String valueString = BaseOnuTool.getValue(lineString, "=");
                    // Each break ends the whole scan, so only the first "Param value" line is
                    // examined. A line "Param value=" followed by "Param value=4" still returns
                    // "0".
                    if (TextUtils.isEmpty(valueString)) break;
                    valueString = valueString.trim();
                    if (TextUtils.isEmpty(valueString) || !BaseOnuTool.isNumber(valueString))
                        break;
                    allocId = Integer.parseInt(valueString);
                    break;
                }
            }
        }
        return (V) String.valueOf(allocId);
    }

    @Override
    public String genCmd(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.AniG.1.TotalTcontNumber";
    }
}
