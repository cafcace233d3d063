/*
 * Registers a command that asks for the TR-069 status and maps its text into an ItmsStatus built
 * from three enums: inform state, configuration issue result and connection-request state. parse
 * splits the reply into lines and each line at colons. The text before the first colon chooses
 * which of the three to update, and the text after it, matched by substring, chooses the value. A
 * later line for the same key overwrites an earlier one, and a key absent from the reply keeps its
 * default.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showtr069status
 * <p>
 * read command success.
 * ConnectStatus:NOT_CONN
 * <p>
 * ConnectStatus:CONN_SUCC
 * InformStatus:NO_TR069_WAN
 * <p>
 * InformStatus:SETCONFIG_START
 * InformStatus:NOT_START
 */
class CmdEGGetTR069Status implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_TR069_STATUS.ordinal();
        cmd.name = Cmd1Enum.EG_GET_TR069_STATUS.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @param str
     * @param <V>
     * @return ItmsStatus
     * @throws ParseException
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        // These defaults stand when the reply has no InformStatus, ServiceStatus or ConnectStatus
        // line, or none whose value matches a known token.
        ItmsStatus.InformState infoState = ItmsStatus.InformState.NO_REPORT_GATEWAY_IS_BOOTING;//InformStatus 上报状态
        ItmsStatus.IssueResult result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;//ServiceStatus 下发状态
        ItmsStatus.ConnReqState connReq = ItmsStatus.ConnReqState.NO_REMOTE_REQ;//ConnectStatus 远程连接状态
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("\r\n");
            for (String temp : strs) {
                String[] lineStr = temp.split(":");
                // Lines without a colon, such as the leading success line, are skipped. Only
                // lineStr[1] is inspected, so text after a second colon is ignored.
                if (lineStr.length > 1) {
                    if (lineStr[0].contains("ConnectStatus")) {
                        // A ConnectStatus value matching none of NOT_CONN, CONN_CANCEL or
                        // CONN_SUCC leaves connReq unchanged. When a value holds several of these
                        // tokens, the first match in this order wins.
                        if (lineStr[1].contains("NOT_CONN")) {
                            //没有远程连接请求
                            connReq = ItmsStatus.ConnReqState.NO_REMOTE_REQ;
                        } else if (lineStr[1].contains("CONN_CANCEL")) {
                            //连接取消
                            connReq = ItmsStatus.ConnReqState.SESSION_INT;
                        } else if (lineStr[1].contains("CONN_SUCC")) {
                            //远程连接成功
                            connReq = ItmsStatus.ConnReqState.CONN_REQ_SUCCESS;
                        }
                    } else if (lineStr[0].contains("InformStatus")) {
                        // NOT_START is tested first, so a value such as "NOT_START_NO_TR069_WAN"
                        // takes this branch. A value that also contains ISSTARTING changes
                        // nothing, and one with none of the listed reasons keeps the previous
                        // state.
                        if (lineStr[1].contains("NOT_START")) {
                            //没有启动上报
                            if (!lineStr[1].contains("ISSTARTING")) {
                                if (lineStr[1].contains("NO_REASON")) {
                                    infoState = ItmsStatus.InformState.UNKNOWN_ERROR;
                                } else if (lineStr[1].contains("NO_TR069_WAN")) {
                                    //没有找到远程连接的WAN口
                                    infoState = ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                                } else if (lineStr[1].contains("TR069_WAN_NOTON")) {
                                    //远程WAN口不可用
                                    infoState = ItmsStatus.InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                                } else if (lineStr[1].contains("NO_TR069_DNS")) {
                                    //没有远程DNS
                                    infoState = ItmsStatus.InformState.NO_REPORT_WAN_DNS_IS_NULL;
                                } else if (lineStr[1].contains("NO_ACS_INFO")) {
                                    //没有获取到ACS
                                }
                            }
                        } else if (lineStr[1].contains("INFORMING")) {
                            //启动上报
                            infoState = ItmsStatus.InformState.REPORTING;
                        } else if (lineStr[1].contains("FAIL")) {
                            // Inside the FAIL branch the tokens are tried in the order NORESPONSE,
                            // CANCEL, AUTH_FAIL, DNS_FAIL, and a value with none of them leaves
                            // infoState unchanged. Because FAIL is tested before SUCC, a value
                            // containing both never reaches REPORTED_SUCCESS.
                            if (lineStr[1].contains("NORESPONSE")) {
                                //上报失败
                                infoState = ItmsStatus.InformState.REPORTED_NO_RESPONSE;
                            } else if (lineStr[1].contains("CANCEL")) {
                                //取消上报
                                infoState = ItmsStatus.InformState.SESSION_INTERRUPT;
                            } else if (lineStr[1].contains("AUTH_FAIL")) {
                                //ACS配置无效
                                infoState = ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG;
                            } else if (lineStr[1].contains("DNS_FAIL")) {
                                //ACS解析失败
                                infoState = ItmsStatus.InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                            }
                        } else if (lineStr[1].contains("SUCC")) {
                            //上报成功
                            infoState = ItmsStatus.InformState.REPORTED_SUCCESS;
                        }
                    } else if (lineStr[0].contains("ServiceStatus")) {
                        // A ServiceStatus value is matched against SETCONFIG_START,
                        // SETCONFIG_SUCCESS, SETCONFIG_FAIL and NO_RESULT in that order. An
                        // unmatched value keeps the previous result.
                        if (lineStr[1].contains("SETCONFIG_START")) {
                            //启动set配置
                            result = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                        } else if (lineStr[1].contains("SETCONFIG_SUCCESS")) {
                            //设置配置成功
                            result = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        } else if (lineStr[1].contains("SETCONFIG_FAIL")) {
                            //设置配置失败
                            result = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                        } else if (lineStr[1].contains("NO_RESULT")) {
                            //没有设置配置
                            result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                        }
                    }
                }
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }
        // All three fields are always set, either from the reply or from the defaults above.
        ItmsStatus itmsStatus = new ItmsStatus(infoState, result, connReq);
        return (V) itmsStatus;
    }

    @Override
    public String genCmd(Object... param) {
        return "sendcmd 71 othertest tr069test showtr069status";
    }


}
