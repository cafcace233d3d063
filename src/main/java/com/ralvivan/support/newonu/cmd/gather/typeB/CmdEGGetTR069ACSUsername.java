/*
 * Fetches the ManagementServer.Username parameter over mdm getpv and returns its value as a
 * String. register puts the command into the manager, genCmd yields the request, and parse returns
 * what getValue extracts from the first Param value line. Parsing throws ParseException when the
 * reply is empty or has no such line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * ITMS平台(ACS平台)连接参数
 */
class CmdEGGetTR069ACSUsername implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_USERNAME.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_USERNAME.toString();
            cmd.attribute = 65536 * 3;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rsp) throws ParseException {
        Map<String, String> ttsRegInfo = new HashMap<>();

        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Example: an echo line, then a line with Param value = something, then a prompt. The echo
        // is skipped, the second line matches, and its getValue result is returned without the
        // rest being read.
        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String acsUsername = BaseOnuTool.getValue(head, "=");
                return (V) acsUsername;
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
    }
}
