/*
 * Reads the Tr69cCfg.ConnReqState parameter and maps the reply to an ItmsStatus.ConnReqState.
 * Unlike the value getters, it does not fail when nothing matches: parse returns NO_REMOTE_REQ for
 * a non-empty reply with no known token. register adds the command to the manager, and genCmd
 * supplies the request.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

/**
 * ITMS平台(ACS平台)连接状态
 */
class CmdEGGetTR069StatusConnReqState implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069_STATUS_CONNREQSTATE.toString();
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

        String[] parts = rsp.split("\r\n");
        ItmsStatus.ConnReqState connReqState = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
        for (String p : parts) {
            // Trimming makes a line of only spaces count as blank, so it is skipped.
            p = p.trim();
            if (TextUtils.isEmpty(p)) {
                continue;
            }

            // Matching is case-sensitive, so the echoed path containing ConnReqState does not
            // match the CONN_REQ_ tokens. The first line with any token wins, and within a line
            // SUCCESS is tested before FAIL, then SESSION_INT.
            if (p.contains("CONN_REQ_SUCCESS")) {
                connReqState = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
                break;
            } else if (p.contains("CONN_REQ_FAIL")) {
                connReqState = ItmsStatus.ConnReqState.CONN_REQ_FAIL;
                break;
            } else if (p.contains("SESSION_INT")) {
                connReqState = ItmsStatus.ConnReqState.SESSION_INT;
                break;
            }
        }

        return (V) connReqState;
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }
}
