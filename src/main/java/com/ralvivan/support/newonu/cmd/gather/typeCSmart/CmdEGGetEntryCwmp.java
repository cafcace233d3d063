/*
 * Reads the CWMP entry table and builds an ItmsStatus from two of its lines. The AcsConnStatus
 * code becomes the connection request state and the Inform_Status code becomes the inform state;
 * the issue result in the middle is left null. Lines are trimmed and scanned in order, and later
 * lines overwrite earlier values. Some keywords on an AcsConnStatus line end the scan early.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.ConnReqState;

import java.text.ParseException;

class CmdEGGetEntryCwmp implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {

        if (null == cmdManager)
            return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_ENTRY_CWMP.ordinal();
        cmd.name = Cmd1Enum.EG_GET_ENTRY_CWMP.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        // These defaults are kept when the matching line is absent: UNKNOWN_ERROR for inform and
        // NO_REMOTE_REQ for the connection request.
        ItmsStatus.InformState informState = ItmsStatus.InformState.UNKNOWN_ERROR;
        ConnReqState connReqState = ConnReqState.NO_REMOTE_REQ;
        if (TextUtils.isEmpty(paramAsString)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] resultData = paramAsString.split("\r\n");

        for (String data : resultData) {
            data = data.trim();
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            if (data.contains("AcsConnStatus")) {
                String digitStr = HisenseTool.getDigit(data);
                // With no digits the code stays 999 and falls to the default, NO_REMOTE_REQ.
                // Digits that do not form a valid int make parseInt throw NumberFormatException
                // rather than ParseException.
                int state = 999;
                if (!TextUtils.isEmpty(digitStr)) {
                    state = Integer.parseInt(digitStr);
                }
                switch (state) {
                    case 0:
                        connReqState = ConnReqState.NO_REMOTE_REQ;
                        break;
                    case 1:
                        connReqState = ConnReqState.SESSION_INT;
                        break;
                    case 2:
                        connReqState = ConnReqState.CONN_REQ_SUCCESS;
                        break;
                    default:
                        connReqState = ConnReqState.NO_REMOTE_REQ;
                }
                // These breaks leave the for loop, not the switch. Any line after them, including
                // an Inform_Status line, is never read, and the inform state keeps whatever was
                // set before.
                if (data.contains("CONN_REQ_SUCCESS")) {
                    break;
                }
                // 连接管理服务器失败
                if (data.contains("CONN_REQ_FAIL")) {
                    // Only this keyword overrides the numeric code. For example, if getDigit finds
                    // no digits in AcsConnStatus=CONN_REQ_FAIL, 999 first sets NO_REMOTE_REQ, then
                    // this sets CONN_REQ_FAIL and stops the scan.
                    connReqState = ConnReqState.CONN_REQ_FAIL;
                    break;
                }
                // 会话中断
                if (data.contains("SESSION_INT")) {
                    break;
                }

            } else if (data.contains("Inform_Status")) {
                String digitStr = HisenseTool.getDigit(data);
                int state = 999;
                if (!TextUtils.isEmpty(digitStr)) {
                    state = Integer.parseInt(digitStr);
                }
                // Codes 0 to 8 map in order. For example, Inform_Status=6 gives
                // REPORTED_NO_RESPONSE, while no digits or any other code gives UNKNOWN_ERROR.
                switch (state) {
                    case 0:
                        informState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;
                        break;
                    case 1:
                        informState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                        break;
                    case 2:
                        informState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                        break;
                    case 3:
                        informState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                        break;
                    case 4:
                        informState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                        break;
                    case 5:
                        informState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                        break;
                    case 6:
                        informState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                        break;
                    case 7:
                        informState = ItmsStatus.InformState.SESSION_INTERRUPT;
                        break;
                    case 8:
                        informState = ItmsStatus.InformState.REPORTED_SUCCESS;
                        break;
                    default:
                        informState = ItmsStatus.InformState.UNKNOWN_ERROR;
                        break;
                }

            }
        }

        // The middle argument is left null because this command does not report the issue result.
        ItmsStatus info = new ItmsStatus(informState, null, connReqState);
        return (V) info;
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "tcapi show Cwmp_Entry";
    }

}
