/*
 * Registers a command that asks for the TR-069 connection-request credentials and copies the user
 * name and password from its reply into a Tr069Config. parse splits the reply into lines and picks
 * the field from the label before the first colon. The value comes from the whole line after that
 * colon. Lines without a matching label, including the leading status line, are only logged, and a
 * label seen twice keeps its last value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showitmsconnrequest
 * 例：
 * read command success.
 * ConnectionRequestUsername:&lt;username&gt;
 * ConnectionRequestPassword:&lt;password&gt;
 */
class CmdEGGetTR069RequetInfo implements ICommand {
    private final static String TAG = CmdEGGetTR069RequetInfo.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_TR069REQUEST_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_TR069REQUEST_INFO.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return Tr069Config
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // Fields absent from the reply are not set here. An empty or null reply throws instead of
        // returning this object.
        Tr069Config tr069config = new Tr069Config();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("\r\n");
            if (strs.length > 0) {
                for (String temp : strs) {
                    // password lines are not logged
                    if (!temp.contains("Password")) {
                        SenterLog.d(TAG, "TR069 ACS:" + temp);
                    }
                    // The split array only supplies the label and the check that text follows the
                    // first colon. A line such as "ConnectionRequestUsername:" with nothing after
                    // it splits to length 1 and is skipped.
                    String[] lineStr = temp.split(":");
                    if (lineStr[0].contains("ConnectionRequestUsername")) {
                        if (lineStr.length > 1) {
                            // Value is the trimmed text from the first colon to the end of the
                            // line. "…Password: ab:cd" gives "ab:cd".
                            String str1 = temp.substring(temp.indexOf(":") + 1).trim();
                            tr069config.setRequestUser(str1);
                        }
                    } else if (lineStr[0].contains("ConnectionRequestPassword")) {
                        if (lineStr.length > 1) {
                            String str1 = temp.substring(temp.indexOf(":") + 1).trim();
                            tr069config.setRequestPassword(str1);
                        }
                    }
                }
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }

        return (V) tr069config;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 othertest tr069test showitmsconnrequest";
    }


}
