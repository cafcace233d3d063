/*
 * Fetches ManagementServer.ConnectionRequestUsername from the device and returns the value as a
 * String. After register puts this command in the manager, genCmd yields the getpv request and
 * parse picks the value out of the reply. Parsing stops at the first line that contains Param
 * value. It fails with ParseException at offset 0 when the reply is empty or lacks that line.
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
class CmdEGGetTR069ACSConnectionRequestUsername implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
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

        // Lines are split only on CRLF. A reply that uses bare LF arrives as one line, which still
        // matches if it contains Param value, and then the whole text goes to getValue.
        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String acsConnectionRequestUsername = BaseOnuTool.getValue(head, "=");
                return (V) acsConnectionRequestUsername;
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername";
    }
}
