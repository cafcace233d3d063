/*
 * Reads the TR-069 user-registration state. genCmd sends a fixed script that opens a shell, runs
 * cwmp getvalues on InternetGatewayDevice.X_CT-COM_UserInfo and exits. parse finds the Status and
 * Result parameter lines, reads the number on the line after each, and maps that pair to an
 * AcsRegStatus.REGISTER_STATE. The returned RegisterProcess also maps that state to a coarser
 * REGISTER_PROCESS stage. No state is kept between calls.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGGetAcsRegisterStatusResult implements ICommand {
    // 获取acs返回结果的命令
    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069_REGISTER_STATUS_RESULT.toString();
            cmd.attribute = 196608;
            cmd.command = this;
            // 17 * 3000 gives 51000, three times the 17 * 1000 wait used by the other getters
            // here.
            cmd.waitTime = 17 * 3000;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        // The parameters are ignored, and each line ends with CRLF, so the script is the same on
        // every call.
        return "sh\r\ncwmp getvalues InternetGatewayDevice.X_CT-COM_UserInfo\r\nexit\r\n";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        // The raw output is logged at error level under the tag "mine" on every parse.
        SenterLog.e("mine", "原始数据:\r\n" + ret + "\r\n");

        // 默认为 POK
        AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        // Null or empty output throws ParseException at offset 0.
        if (TextUtils.isEmpty(ret))
            throw new ParseException("命令没有返回", 0);


        String[] rets = ret.split("\r\n");
        // 取 Status 与 Result 各自下一行的数字, 未找到时为 99
        //Result: 1： 业务下发成功， 0： 初始化， 2: 业务下发失败
        int status = 99;
        int result = 99;
        // The scan stops at the first Result line, so a Status line that comes after it is never
        // read. If a key line is the last line, ParseException carries that line's index as its
        // offset.
        for (int i = 0; i < rets.length; i++) {
            if (!TextUtils.isEmpty(rets[i])) {
                if (rets[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Status")) {
                    if (i + 1 >= rets.length)
                        throw new ParseException("返回数据不完整", i);
                    // The digits come from the following line, with "99" passed as the fallback to
                    // BaseOnuTool.getDigit.
                    status = Integer.parseInt(BaseOnuTool.getDigit(rets[i + 1], "99"));
                } else if (rets[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Result")) {
                    if (i + 1 >= rets.length)
                        throw new ParseException("返回数据不完整", i);
                    result = Integer.parseInt(BaseOnuTool.getDigit(rets[i + 1], "99"));
                    break;
                }
            }
        }
        SenterLog.e("mine", "下发结果-->" + result + ", registerStatus-->" + status);
        // Status 0 and the missing-Status value 99 share the same Result mapping. Example: Status
        // 0 with Result 1 gives REGISTER_OK, which becomes the SUCCESS stage.
        if (status == 0) {
            switch (result) {
                case 0:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;
                    break;
                case 1:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
                    break;
                case 2:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                    break;
                case 99:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else if (status == 1) {
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED;
        } else if (status == 2) {
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_NOUSER_NOLIMITED;
        } else if (status == 3) {
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED;
        } else if (status == 4) {
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_TIMEOUT;
        } else if (status == 5) {
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;
        } else if (status == 99) {//默认
            // With no Status, NOAUTH_NORESULT is kept only when Result matches none of the cases
            // below.
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_NOAUTH_NORESULT;
            switch (result) {
                case 0:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;
                    break;
                case 1:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OK;
                    break;
                case 2:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
                    break;
                case 99:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_NO;
                    break;
            }
        } else {
            //服务器认证失败,未成功下发业务
            registerState = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL;
        }
        // The state is copied into a final local so the anonymous subclass below can capture it.
        final AcsRegStatus.REGISTER_STATE finalRegisterState = registerState;
        // The returned object is built with the state and also overrides getRegisterProcess to
        // derive its stage from that same state.
        return (V) new AcsRegStatus.RegisterProcess(finalRegisterState) {
            @Override   //重写返回的对象的返回状态
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (finalRegisterState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;

                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;

                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;

                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;

                    case REGISTER_OK_DOWN_BUSINESS:
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;

                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                }
                // A state that none of the cases lists yields a null stage.
                return null;
            }
        };
    }
}
