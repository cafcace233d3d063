/*
 * Reads X_CT-COM_UserInfo.Result and maps its numeric code to an ItmsStatus.IssueResult. parse
 * runs over every line and keeps the last one that yields a number. It returns
 * ITMS_NOT_ISSUE_CONFIG when no line does. It throws only for a null or empty reply, while
 * register and genCmd follow the same pattern as the other getters here.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

/**
 * ITMS平台(ACS平台)连接配置下发状态及结果
 */
class CmdEGGetTR069StatusIssuedResult implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069_STATUS_ISSUERESULT.toString();
            cmd.attribute = 65536 * 3;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    /**
     * 取最后一个纯数字值(整行, 或 "Param value=" 之后)作为下发结果
     */
    @Override
    public <V> V parse(String rsp) throws ParseException {
        // This default is returned when no line gives a number; it is also the state for code 99.
        ItmsStatus.IssueResult issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;

        if (TextUtils.isEmpty(rsp)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] firstParts = rsp.split("\r\n");
        for (String head : firstParts) {
            // The line itself is passed as the third argument to getValue. As the method comment
            // says, this lets a bare numeric line count as well as a Param value= line.
            head = BaseOnuTool.getValue(head, "=", head).trim();
            if (BaseOnuTool.isNumber(head)) {
                // The loop has no break, so a later numeric line overrides an earlier one. Codes
                // other than 0, 1, 2 and 99, for example 5, leave the previous result in place.
                // Example: Param value=2 gives ITMS_ISSUED_FAIL.
                int result = Integer.parseInt(head);
                switch (result) {
                    case 0:
                        issueResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                        break;
                    case 99:
                        issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                        break;
                }
            }
        }

        return (V) issueResult;
    }

    @Override
    public String genCmd(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
    }
}
