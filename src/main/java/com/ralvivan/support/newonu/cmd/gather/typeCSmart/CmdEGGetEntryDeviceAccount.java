/*
 * Reads the device account entry and turns its registerStatus and registerResult codes into an
 * ItmsStatus whose only set field is the issue result. The scan records the status and stops at
 * the result line. A decision on the status code then picks the issue result.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.IssueResult;

import java.text.ParseException;

class CmdEGGetEntryDeviceAccount implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {

        if (null == cmdManager)
            return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
        cmd.name = Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        IssueResult issueResult = IssueResult.ITMS_NOT_ISSUE_CONFIG;
        if (TextUtils.isEmpty(paramAsString)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // 99 marks a missing value. A missing registerStatus line falls to the last branch and
            // yields ITMS_ISSUED_FAIL.
            int registerStatus = 99;
            int registerResult = 99;
            String[] resultData = paramAsString.split("\r\n");
            // 读到registerResult行后即停止
            loop: for (String data : resultData) {
                // This empty branch skips empty lines.
                if (TextUtils.isEmpty(data)) {
                } else if (data.contains("registerStatus")) {
                    String status = HisenseTool.getDigit(data);
                    if (!TextUtils.isEmpty(status)) {
                        // Digits that do not form a valid int make parseInt throw
                        // NumberFormatException, which is not caught here.
                        registerStatus = Integer.parseInt(status);
                    } else {
                        // An empty registerStatus, as in type C, is the default (0).
                        registerStatus = 0;
                    }

                } else if (data.contains("registerResult")) {
                    String status = HisenseTool.getDigit(data);
                    if (!TextUtils.isEmpty(status)) {
                        registerResult = Integer.parseInt(status);
                    }
                    // Because the scan ends here, a registerStatus line after registerResult is
                    // never read. The status then stays 99, which leads to ITMS_ISSUED_FAIL.
                    break loop;
                }
            }

            // With status 0, the result code picks issuing, success or fail, and unlisted codes
            // keep ITMS_NOT_ISSUE_CONFIG. With status 5, result 0 or 1 counts as success, and
            // anything else keeps the default.
            if (registerStatus == 0) {
                // For example, registerStatus=0 with no registerResult line keeps result 99 and
                // gives ITMS_NOT_ISSUE_CONFIG. registerStatus=0 with registerResult=1 gives
                // ITMS_ISSUED_SUCCESS.
                switch (registerResult) {
                    case 0:
                        issueResult = IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        issueResult = IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        issueResult = IssueResult.ITMS_ISSUED_FAIL;
                        break;
                    case 99:
                        issueResult = IssueResult.ITMS_NOT_ISSUE_CONFIG;
                        break;
                }
            } else if (registerStatus == 5) {
                // For example, status 5 with result 1 counts as success, while status 5 with no
                // result line (99) leaves ITMS_NOT_ISSUE_CONFIG.
                if (registerResult == 0 || registerResult == 1) {
                    issueResult = IssueResult.ITMS_ISSUED_SUCCESS;// 已下发，下发成功
                }
            } else {// 下发失败
                // Any status other than 0 or 5 ends here, such as 1 or 99.
                issueResult = IssueResult.ITMS_ISSUED_FAIL;// 已下发，下发失败
            }
        }

        // The inform and connection request states are left null, so only the issue result is
        // reported.
        ItmsStatus info = new ItmsStatus(null, issueResult, null);
        return (V) info;
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "tcapi show deviceAccount_Entry";
    }

}
