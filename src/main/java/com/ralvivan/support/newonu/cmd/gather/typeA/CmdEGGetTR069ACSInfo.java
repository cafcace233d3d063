/*
 * Registers a command that asks for the TR-069 ACS connection settings and copies the URL, user
 * name and password from its reply into a Tr069Config. parse splits the reply into lines, then
 * splits each line at colons. The label before the first colon picks the field, and the value is
 * the trimmed text after that colon. Values that hold colons, such as a URL with a scheme and
 * port, therefore stay whole.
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
 * sendcmd 71 othertest tr069test showitmsconn
 */
class CmdEGGetTR069ACSInfo implements ICommand {
    private final static String TAG = CmdEGGetTR069ACSInfo.class.getSimpleName();

    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_TR069ACS_INFO.ordinal();
        cmd.name = Cmd1Enum.EG_GET_TR069ACS_INFO.toString();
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
        Tr069Config tr069config = new Tr069Config();
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("\r\n");
            if (strs.length > 0) {
                for (String temp : strs) {
                    // password lines are not logged
                    if (!temp.contains("Password")) {
                        SenterLog.d(TAG, "TR069 ACS:" + temp);
                    }
                    // The split result is used only to test the label and to check that some text
                    // follows the first colon; the stored value comes from the unsplit line.
                    String[] lineStr = temp.split(":");
                    // Labels are matched with contains, so any label containing "tURL" lands here.
                    // The tests run in the order URL, user, password, and a label seen twice keeps
                    // its last value.
                    if (lineStr[0].contains("tURL")) {
                        if (lineStr.length > 1) {
                            int index = temp.indexOf(":");
                            if (index > 0) {
                                String str1 = temp.substring(index + 1);
                                str1 = str1.trim();
                                tr069config.setUrl(str1);
                            }

                        }
                    } else if (lineStr[0].contains("tUserName")) {
                        if (lineStr.length > 1) {
                            // User and password take the text from the first colon to the end
                            // of the line. "tUserPassword:ab:cd" gives "ab:cd".
                            String str1 = temp.substring(temp.indexOf(":") + 1).trim();
                            tr069config.setAcsUser(str1);

                        }
                    } else if (lineStr[0].contains("tUserPassword")) {
                        if (lineStr.length > 1) {
                            String str1 = temp.substring(temp.indexOf(":") + 1).trim();
                            tr069config.setAcsPassword(str1);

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
        return "sendcmd 71 othertest tr069test showitmsconn";
    }


}
