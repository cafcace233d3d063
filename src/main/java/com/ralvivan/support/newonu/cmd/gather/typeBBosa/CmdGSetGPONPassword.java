/*
 * Writes the X_CT-COM_UserInfo.Password parameter with "mdm setpv" and reports success when any
 * line of the reply contains the "[ 0]" marker.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGSetGPONPassword implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_SET_GPON_PASSWORD.ordinal();
            cmd.name = Cmd1Enum.G_SET_GPON_PASSWORD.toString();
            cmd.attribute = 65536;
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        String gponPassword = (String) BaseOnuTool.checkParams(1, params)[0];
        // An empty or null password is replaced by the literal text EMPTY_STRING, which is then
        // quoted and sent like any other value.
        if (TextUtils.isEmpty(gponPassword))
            gponPassword = "EMPTY_STRING";

        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.Password %s", shellQuote(gponPassword));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {
        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        // One line containing "[ 0]" is enough for retSuccess. A non-empty reply without it gives
        // retFail, and an empty reply has already thrown ParseException.
        for (String lineString : rawRetString.split("\r\n"))
            if (!TextUtils.isEmpty(lineString) && lineString.contains("[ 0]"))
                return (V) BroadcomTool.retSuccess();
        return (V) BroadcomTool.retFail();
    }

}
