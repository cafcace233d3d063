/*
 * Asks the device whether its reset flag is set. genCmd queries DeviceInfo.ResetFlag via mdm
 * getpv, and parse turns the reply into a Boolean.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

class CmdEGGetIsResetBoot implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_IS_RESET_CONFIG_BOOT.ordinal();
            cmd.name = Cmd1Enum.EG_GET_IS_RESET_CONFIG_BOOT.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = CmdEGGetIsResetBoot.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Any reply containing Invalid fullpath is reported as FALSE instead of an error. This
        // check runs before the line scan.
        if (strExecuteResult.contains("Invalid fullpath")) {
            return (V) Boolean.FALSE;
        }
        String[] temp = strExecuteResult.split("\r\n");
        for (String s : temp) {
            if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                // The digit string from the first Param value line decides the result: exactly "1"
                // gives TRUE. Any other value gives FALSE, including null, because
                // "1".equalsIgnoreCase(null) is false.
                String digit = BroadcomTool.getDigit(s);
                return (V) ("1".equalsIgnoreCase(digit) ? Boolean.TRUE : Boolean.FALSE);
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... parameters) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.ResetFlag";
    }
}
