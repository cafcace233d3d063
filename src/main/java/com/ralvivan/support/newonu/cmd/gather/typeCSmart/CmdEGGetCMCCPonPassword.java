/*
 * Reads the GPON ONU settings table and returns the Password value from it as a String.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetCMCCPonPassword implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {

        // A null manager means nothing is registered.
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal();
        cmd.name = Cmd1Enum.EG_GET_CMCC_GPON_ONU_PASSWORD.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        // Empty or null output throws ParseException. Non-empty output with no Password= line
        // returns null instead.
        if (!TextUtils.isEmpty(paramAsString)) {

            String[] resultData = paramAsString.split("\r\n");
            for (String data : resultData) {
                if (!TextUtils.isEmpty(data)) {
                    // The first line containing Password= anywhere wins, and the value getValue
                    // takes after the = is returned.
                    if (data.contains("Password=")) {
                        String password = HisenseTool.getValue(data, "=");
                        return (V) password;
                    }

                }
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }
        return null;
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "tcapi show GPON_ONU";
    }
}
