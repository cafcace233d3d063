/*
 * Reads the AllocId of one T-CONT. genCmd builds an "mdm getpv" path from the digits of the
 * caller's index, and parse takes the number from the first "Param value" line. The result is
 * always a String, and "0" means no usable value was found.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.Locale;

class CmdGGetPonTContAllocId implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.G_GET_PON_TCONT_ALLOCID.ordinal();
            cmd.name = Cmd1Enum.G_GET_PON_TCONT_ALLOCID.toString();
            cmd.attribute = 65536;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {
        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        int allocId = 0;
        // The scan stops at the first "Param value" line whether or not its value parses. An empty
        // or non-numeric value there yields "0" even if a later line holds a number.
        for (String lineString : rawRetString.split("\r\n")) {
            if (!TextUtils.isEmpty(lineString)) {
                lineString = lineString.trim();
                if (!TextUtils.isEmpty(lineString) && lineString.contains("Param value")) {
                    String valueString = BaseOnuTool.getValue(lineString, "=");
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
        // checkParams is asked for one parameter and its first entry is cast to String, so a
        // non-String entry fails here with ClassCastException.
        String index = (String) BaseOnuTool.checkParams(1, params)[0];
        String ponIdString = BaseOnuTool.getDigit(index);
        if (!TextUtils.isEmpty(ponIdString)) {
            // Parsing and re-formatting with %d drops leading zeros, so digits "03" give the path
            // segment TCont.3. Locale.ENGLISH keeps the formatted digits ASCII.
            int ponId = Integer.parseInt(ponIdString);
            return String.format(Locale.ENGLISH, "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.AniManagement.TCont.%d.AllocId", ponId);
        }
        // no usable index: send only a carriage return
        return "\r";
    }

}
