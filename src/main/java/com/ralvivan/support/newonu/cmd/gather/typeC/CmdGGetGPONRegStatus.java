/*
 * Runs "ponmgr gpon get info" and turns its output into a GponAuthStatus carrying the ONU ID and a
 * registration state. parse walks CRLF-separated lines, records the ID from "ONU ID" lines, and
 * stops at the first "ONU State:" line after mapping its O1 to O8 code to a RegStatus. Empty
 * output throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;

import java.text.ParseException;

class CmdGGetGPONRegStatus implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager != null) {
            Cmd cmd2 = new Cmd2Impl();
            cmd2.id = Cmd1Enum.G_GET_GPON_REG.ordinal();
            cmd2.name = Cmd1Enum.G_GET_GPON_REG.toString();
            cmd2.attribute = 65536;
            cmd2.waitTime = 17 * 1000;
            cmd2.command = this;
            commandManager.register(cmd2);
        }

    }

    @Override
    public <V> V parse(String msg) throws ParseException {
        if (TextUtils.isEmpty(msg))
            throw new ParseException("命令没有返回", 0);
        String[] strings = msg.split("\r\n");
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        // REG_INIT stays when no state line appears, or when the state line holds none of O1 to
        // O8.
        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);

        for (String item : strings) {
            if (!TextUtils.isEmpty(item)) {
                // Tested before the state check, so a line holding both "ONU ID" and "ONU State:"
                // is read as an ID and does not end the loop. getDigit receives "-1" as its second
                // argument.
                if (item.contains("ONU ID")) {
                    gponAuthStatus.setPonId(BaseOnuTool.getDigit(item, "-1"));
                } else if (item.contains("ONU State:")) {
                    // Codes are checked in order O1 to O8 with contains, and the first hit wins.
                    // For example, "ONU State: O5" gives REG_OPERATION.
                    if (item.contains("O1")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                    } else if (item.contains("O2")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                    } else if (item.contains("O3")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                    } else if (item.contains("O4")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                    } else if (item.contains("O5")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                    } else if (item.contains("O6")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                    } else if (item.contains("O7")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                    } else if (item.contains("O8")) {
                        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
                    }
                    // The scan ends at the first state line even if no code matched, so an "ONU
                    // ID" line after it is never read.
                    break;
                }
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String genCmd(Object... params) {
        return "ponmgr gpon get info";
    }
}
