/*
 * Reads the InternetGatewayDevice.X_CT-COM_UserInfo.SnName parameter with "mdm getpv" and returns
 * its value. parse passes the first line containing "Param value=" to BaseOnuTool.getValue with
 * "=". An empty reply, or one with no such line, throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGGetGPONSN implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd command = new Cmd2Impl();
            command.id = Cmd1Enum.G_GET_GPON_SN.ordinal();
            command.name = Cmd1Enum.G_GET_GPON_SN.toString();
            command.attribute = 65536;
            command.waitTime = 17 * 1000;
            command.command = this;
            cmdManager.register(command);
        }
    }

    @Override
    public <V> V parse(String originalStr) throws ParseException {
        if (!TextUtils.isEmpty(originalStr)) {
            String[] split = originalStr.split("\r\n");
            for (String string : split) {
                if (!TextUtils.isEmpty(string) && string.contains("Param value=")) {
                    // The result comes straight from getValue, without the EMPTY_STRI mapping that
                    // the password query applies.
                    return (V) BaseOnuTool.getValue(string, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName";
    }

}
