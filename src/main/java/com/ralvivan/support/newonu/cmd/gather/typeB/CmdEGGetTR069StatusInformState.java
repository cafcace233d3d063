/*
 * Reads Tr69cCfg.InformState and turns the first recognised status token in the reply into an
 * ItmsStatus.InformState. Nine substrings are checked in a fixed order against each trimmed,
 * non-blank line, and the first line that holds any of them decides. A non-empty reply with none
 * of them yields NO_REPORT_GATEWAY_IS_BOOTING instead of an error. Only a null or empty reply
 * throws ParseException.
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
class CmdEGGetTR069StatusInformState implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069_STATUS_INFORM.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069_STATUS_INFORM.toString();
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
        ItmsStatus.InformState informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        for (String p : parts) {
            p = p.trim();
            if (TextUtils.isEmpty(p)) {
                continue;
            }

            // Tokens are tested in this order within a line, so a line holding two tokens gets the
            // earlier one. For example, a line with both Auth_Fail and Inform_Success maps to
            // REPORTED_AUTH_FAIL. The echoed command path contains InformState without an
            // underscore, so it matches no token.
            if (p.contains("Invalid_WANConn")) {
                informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                break;
            } else if (p.contains("WANConn_Down")) {
                informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                break;
            } else if (p.contains("Invalid_Config")) {
                informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                break;
            } else if (p.contains("Resolve_Fail")) {
                informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                break;
            } else if (p.contains("DNS_NULL")) {
                informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                break;
            } else if (p.contains("Auth_Fail")) {
                informState = ItmsStatus.InformState.REPORTED_AUTH_FAIL;
                break;
            } else if (p.contains("No_Response")) {
                informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                break;
            } else if (p.contains("SESSION_INT")) {
                // SESSION_INT is the same substring the ConnReqState command checks, but here it
                // maps to InformState.SESSION_INTERRUPT.
                informState = ItmsStatus.InformState.SESSION_INTERRUPT;
                break;
            } else if (p.contains("Inform_Success")) {
                informState = ItmsStatus.InformState.REPORTED_SUCCESS;
                break;
            }
        }

        return (V) informState;
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }
}
