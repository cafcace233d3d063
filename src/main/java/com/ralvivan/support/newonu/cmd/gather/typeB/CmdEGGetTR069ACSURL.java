/*
 * Fetches the ManagementServer.URL parameter and returns it as a String. Once register has added
 * the command to the manager, genCmd gives the getpv request and parse picks the first reply line
 * containing Param value. It passes that line to getValue with = as the separator.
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
class CmdEGGetTR069ACSURL implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_URL.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_URL.toString();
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

        String[] firstParts = rsp.split("\r\n");
        // Blank lines are skipped before the contains test, such as the empty string that split
        // leaves between doubled CRLFs.
        for (String head : firstParts) {
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String acsUrl = BaseOnuTool.getValue(head, "=");
                return (V) acsUrl;
            }
        }

        // Reaching this point means no line matched; the same message as for an empty reply is
        // used.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.URL";
    }
}
