/*
 * Fetches the ManagementServer.Password parameter through mdm getpv and returns the value as a
 * String. register files the command with the manager, genCmd returns the fixed request, and parse
 * returns the getValue result of the first Param value line, or throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * ITMS平台(ACS平台)连接参数
 */
class CmdEGGetTR069ACSPassword implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_PASSWORD.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_PASSWORD.toString();
            // This is the same attribute, 196608, as the other commands here; register sets no
            // waitTime, unlike the temperature and voltage commands.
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
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String acsPassword = BaseOnuTool.getValue(head, "=");
                return (V) acsPassword;
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.Password";
    }
}
