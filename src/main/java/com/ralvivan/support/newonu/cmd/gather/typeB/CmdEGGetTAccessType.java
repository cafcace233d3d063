/*
 * Reads the DeviceInfo.AccessType parameter with mdm getpv and returns its value as a String.
 * register adds the command to the manager under its enum ordinal, genCmd builds the request, and
 * parse takes the value from the reply line marked Param value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * 获取WAN口连接类型
 */
class CmdEGGetTAccessType implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            // The id is the ordinal of the enum constant, so reordering Cmd1Enum changes the id
            // this command is registered under.
            cmd.id = Cmd1Enum.EG_GET_ACCESS_TYPE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_ACCESS_TYPE.toString();
            cmd.attribute = 65536 * 3;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rsp) throws ParseException {

        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            // Only the first line that contains Param value counts. It goes to
            // BaseOnuTool.getValue with = as the separator, and that result is returned unchecked.
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String access = BaseOnuTool.getValue(head, "=");
                return (V) access;
            }
        }

        // A reply with no Param value line is treated the same as no reply at all.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AccessType";
    }
}
