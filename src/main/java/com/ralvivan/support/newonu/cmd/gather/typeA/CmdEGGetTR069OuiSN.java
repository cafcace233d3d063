/*
 * Registers a command that asks for the TR-069 OUI and serial number and stores them in an
 * ItmsAuthInfo. parse logs every reply line, splits it at colons and takes the text between the
 * first and second colon as the value. A value equal to the literal "%s" is skipped, leaving that
 * field unset.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showouisn
 * <p>
 * read command success.
 * OUI:%s
 * SN:%s
 * D43B
 */
class CmdEGGetTR069OuiSN implements ICommand {
    private final static String TAG = CmdEGGetTR069OuiSN.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_TR069_OUISN.ordinal();
        cmd.name = Cmd1Enum.EG_GET_TR069_OUISN.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return Tr069 oui sn
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        ItmsAuthInfo config = new ItmsAuthInfo();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("\r\n");
            if (strs.length > 0) {
                for (String temp : strs) {
                    SenterLog.d(TAG, "TR069 oui sn:" + temp);
                    // Only lineStr[1] is used, so text after a second colon is dropped, and the
                    // value is not trimmed.
                    String[] lineStr = temp.split(":");
                    // OUI is tested before SN, so a label containing both fills only the OUI.
                    if (lineStr[0].contains("OUI")) {
                        if (lineStr.length > 1) {
                            // Backspace characters are removed from the OUI before the "%s" check,
                            // so "%s\b" is also skipped. The SN value gets no such cleaning.
                            lineStr[1] = lineStr[1].replace("\b", "");
                            if (!"%s".equals(lineStr[1])) {
                                config.manufacturerOUI = lineStr[1];
                            }

                        }
                    } else if (lineStr[0].contains("SN")) {
                        if (lineStr.length > 1) {
                            if (!"%s".equals(lineStr[1])) {
                                config.serialNumber = lineStr[1];
                            }

                        }
                    }
                }
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }

        return (V) config;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 othertest tr069test showouisn";
    }


}
