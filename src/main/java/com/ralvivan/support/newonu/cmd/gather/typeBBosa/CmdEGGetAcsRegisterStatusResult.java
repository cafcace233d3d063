/*
 * Reads the device's TR-069 user-info parameters and turns them into a registration stage. genCmd
 * sends a shell session that queries the UserInfo subtree; parse scans the reply for the Status
 * and Result values, maps that pair to one REGISTER_STATE, and wraps it in a RegisterProcess whose
 * getRegisterProcess groups states into broader stages such as REGISTER_ACS, DOWN_BUSINESS or
 * SUCCESS.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * 获取注册相关信息 (这个信息比较特殊,底层通用onu包通用) 分为两部分 1 一部分是 注册流程步骤. 2 第二部分是 注册成功还是失败信息.
 */
class CmdEGGetAcsRegisterStatusResult implements ICommand {

    /**
     * 注册
     *
     * @param cm
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal();
            c.name = Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.toString();
            c.attribute = 196608;// 命令属性
            c.command = this;
            // 60000 - 9000 = 51000, the longest wait among the commands in this package.
            c.waitTime = 60000 - 9000;
            cm.register(c);
        }
    }

    /**
     * 生成命令
     *
     * @param params
     * @return
     */
    @Override
    public String genCmd(Object... params) {
        // Three CRLF-terminated lines: open a sh session, query the UserInfo subtree with cwmp
        // getvalues, then exit.
        String cmd = "sh\r\ncwmp getvalues InternetGatewayDevice.X_CT-COM_UserInfo\r\nexit\r\n";
        return cmd;
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        // Null or empty replies fail at once; inside the loop only non-empty lines are examined.
        if (TextUtils.isEmpty(ret)) {
            throw new ParseException("命令没有返回", 0);
        }

        // 99 marks a value that was never found, and the mapping below treats 99 as its own case.
        int downResult = 99;
        int state = 99;
        String[] cmds = ret.split("\r\n");
        for (int i = 0; i < cmds.length; i++) {
            if (!TextUtils.isEmpty(cmds[i])) {
                // The value sits on the line after the parameter name, so a name on the last line
                // is reported as an incomplete reply with its index.
                if (cmds[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Status")) {
                    if (i + 1 >= cmds.length) {
                        throw new ParseException("命令返回不完整", i);
                    }
                    state = Integer.parseInt(BaseOnuTool.getDigit(cmds[i + 1], "99"));
                } else if (cmds[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Result")) {
                    if (i + 1 >= cmds.length) {
                        throw new ParseException("命令返回不完整", i);
                    }
                    downResult = Integer.parseInt(BaseOnuTool.getDigit(cmds[i + 1], "99"));
                    // Scanning stops at the Result line, so a Status line appearing after it is
                    // not read and state stays 99.
                    break;
                }
            }
        }
        SenterLog.e("mine", "下发结果-->" + downResult + ", registerStatus-->" + state);
        // REGISTER_POK survives only when state is 0 and downResult is not 0, 1, 2 or 99.
        AcsRegStatus.REGISTER_STATE s = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        // Example: Status 0 and Result 1 give REGISTER_OK, which getRegisterProcess reports as
        // SUCCESS; Status 0 and Result 2 give REGISTER_DOWN_BUSINESS_FAIL, reported as
        // DOWN_BUSINESS.
        if (state == 0) {
            switch (downResult) {
                case 0:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT; // 下发初始化
                    break;
                case 1:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_OK; // 注册成功，下发完成
                    break;
                case 2:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL; // 下发失败
                    break;
                case 99:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else if (state == 1) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED; //没有账号密码
        } else if (state == 2) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_NOUSER_NOLIMITED; // 用户不存在
        } else if (state == 3) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED; // 密码错误
        } else if (state == 4) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_TIMEOUT; // 注册请求超时
        } else if (state == 5) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED; // 已注册
        } else if (state == 99) {
            s = AcsRegStatus.REGISTER_STATE.REGISTER_NOAUTH_NORESULT; // 未认证，未获取到注册结果
            switch (downResult) {
                case 0:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT; // 下发初始化
                    break;
                case 1:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_OK; // 注册成功，下发完成
                    break;
                case 2:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL; // 下发失败
                    break;
                case 99:
                    s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else {
            // Any other state, for example 7, counts as a failed business download.
            s = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
        }

        // The anonymous subclass is built from s and switches on the inherited registerState to
        // name a stage.
        AcsRegStatus.RegisterProcess registerProcess = new AcsRegStatus.RegisterProcess(s) {

            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // The OLT and channel states listed here are never produced by this parse method.
                switch (registerState) {

                    case REGISTER_POK: // 注册失败 -- 初始化开始
                        return AcsRegStatus.REGISTER_PROCESS.START;

                    case REGISTER_OLT: //OLT注册超时[EPON下发后重启定时器]
                    case REGISTER_OLT_FAIL: //OLT注册失败
                    case REGISTER_OLT_TIMEOUT: //OLT注册超时[CPE上报]
                    case REGISTER_OLT_OK: //OLT已注册.
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;

                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;

                    case REGISTER_OLT_OK_CONNECT_ITMS: //OLT ITMS 正在连接
                    case REGISTER_NOACCOUNT_LIMITED: //ITMS 限制网络,没有account 信息
                    case REGISTER_NOACCOUNT_NOLIMITED: // ITMS 未限制网络,没有account 信息
                    case REGISTER_NOMATCH_LIMITED: // ITMS 限制网络,密码错误
                    case REGISTER_NOMATCH_NOLIMITED: // ITMS 未限制网络,密码错误
                    case REGISTER_NOUSER_LIMITED: // ITMS 限制网络,没有注册用户
                    case REGISTER_NOUSER_NOLIMITED: // ITMS 未限制网络,没有注册用户
                    case REGISTER_REGISTED: // ITMS已注册
                    case REGISTER_TIMEOUT: // ITMS注册超时
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;

                    case REGISTER_DOWN_INIT: // 下发业务初始化
                    case REGISTER_DOWN_BUSINESS_NO: // 下发业务未执行
                    case REGISTER_NOAUTH_NORESULT: // 未认证,未获取到结果
                    case REGISTER_DOWN_BUSINESS_FAIL: // 下发业务失败
                    case REGISTER_DOWN_BUSINESS_TIMEOUT: // 下发业务失败,超时
                    case REGISTER_DOWN_TIMEOUT: // 下发业务超时
                    case REGISTER_OK_DOWN_BUSINESS: // 注册成功,下发业务
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;

                    case REGISTER_OK: // 注册成功,下发业务结束
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;

                }
                // Any state not named above yields null rather than a stage.
                return null;
            }
        };
        return (V) registerProcess;
    }
}
