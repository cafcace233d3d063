package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.IssueResult;

import java.text.ParseException;

/**
 * <h1>
 * register注册状态
 * <p>
 * <p>
 * CDATA:
 * <ul>
 * <li>
 * <p>
 * send(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>tcapi show deviceAccount_Entry
 * <li>+++getting device RespTime3
 * <p>
 * recv(华为关公,天邑关公,中兴关公,华为孔雀)
 * <ul>
 * <li>Srouce Tag device account:
 * <li>registerStatus:</p>
 * <li>registerResult:1</p>
 * <li>+++getting device RespTime3
 * <li>OK
 * <li>
 * <p>
 * <ul>
 * <li>registerStatus
 * <li>0:默认
 * <li>1:设置普通账号,失败重置
 * <li>2:恢复出厂
 * <li>3:初始化为127.0.0.1
 * <li>5:设置普通账号,成功
 * <li>6:恢复出厂失败
 * <li>7:重启网关
 * <p>
 * registerResult
 * <li>1:设置普通账号成功
 * <li>2:设置普通账号失败,重置
 * <li>3:恢复出厂成功
 * <li>4:恢复出厂失败,保持当前状态
 */
class CmdEGGetEntryDeviceAccount implements ICommand {

    /**
     * Registers this command with the manager. The id is the Cmd1Enum ordinal.
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
            cmd.name = Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "tcapi show deviceAccount_Entry";
    }

    /**
     * Maps registerStatus and registerResult to an IssueResult. Only the issue slot of ItmsStatus
     * is set.
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        IssueResult issueResult = IssueResult.ITMS_NOT_ISSUE_CONFIG;
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] data = str.split("\r\n");

            // 99 marks a value that was not found, or a registerResult with no digits.
            int status = 99, result = 99;
            for (String value : data) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.contains("registerStatus")) {
                    String valueStr = HisenseTool.getDigit(value);
                    if (!TextUtils.isEmpty(valueStr)) {
                        status = Integer.parseInt(valueStr);
                    } else {
                        // An empty registerStatus, as in the reply above, is the default (0).
                        status = 0;
                    }
                } else if (value.contains("registerResult")) {
                    String valueStr = HisenseTool.getDigit(value);
                    if (!TextUtils.isEmpty(valueStr)) {
                        result = Integer.parseInt(valueStr);
                    }
                    // Scanning stops at registerResult, so registerStatus is read only if it comes
                    // before that line.
                    break;
                }
            }
            // With status 5, result 0 or 1 gives success, and any other result keeps
            // ITMS_NOT_ISSUE_CONFIG. Every status other than 0 or 5, including a missing line (99),
            // gives ITMS_ISSUED_FAIL.
            if (status == 0) {
                switch (result) {
                    case 0:
                        issueResult = IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        issueResult = IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        issueResult = IssueResult.ITMS_ISSUED_FAIL;
                        break;
                    // A missing registerResult (99) under status 0 means no config has been
                    // issued.
                    case 99:
                    default:
                        issueResult = IssueResult.ITMS_NOT_ISSUE_CONFIG;
                }
            } else if (status == 5) {
                if (result == 0 || result == 1) {
                    issueResult = IssueResult.ITMS_ISSUED_SUCCESS;
                }
            } else {
                issueResult = IssueResult.ITMS_ISSUED_FAIL;
            }
            return (V) new ItmsStatus(null, issueResult, null);
        }
    }

}
