/*
 * Fetches the ManagementServer.ConnectionRequestPassword parameter and returns it as a String. The
 * class registers itself with the manager, genCmd gives the fixed getpv request, and parse scans
 * the reply for its Param value line. An empty reply, or one without that line, ends in
 * ParseException.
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
class CmdEGGetTR069ACSConnectionRequestPassword implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            cmd.attribute = 65536 * 3;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rsp) throws ParseException {

        // Null and empty replies are both rejected here, before split could be called on a null
        // reference.
        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            if (!TextUtils.isEmpty(head) && head.contains("Param value")) {
                String acsConnectionRequestPassword = BaseOnuTool.getValue(head, "=");
                // Because of the unchecked cast, the caller picks V; any type but String fails
                // with ClassCastException where the caller assigns the result.
                return (V) acsConnectionRequestPassword;
            }
        }

        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword";
    }
}
