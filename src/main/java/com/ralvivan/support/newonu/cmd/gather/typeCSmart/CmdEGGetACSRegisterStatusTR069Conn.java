/*
 * Registers a device command that asks for the TR-069 WAN info display and turns its text reply
 * into a registration progress object. register hands this instance, with its id, name, attribute
 * and wait time, to the CommandManager. genCmd supplies the fixed command text. parse hands the
 * reply to a static method, which reads the ConnectionError line into a channel state and wraps
 * that state in an anonymous RegisterProcess that maps it to a coarser phase.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class CmdEGGetACSRegisterStatusTR069Conn implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        // A null manager leaves the command unregistered, with no error.
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            // The id is the enum constant's ordinal and the name is its name, so reordering that
            // enum changes the id.
            cmd.id = Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN.ordinal();
            cmd.name = Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN.toString();
            cmd.attribute = 0x30000;
            cmd.waitTime = 17000;
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        // This forwards to the static method, which callers can also use without an instance.
        return parseOnuRegisterProgress_tr069conn(paramAsString);
    }

    public static <V> V parseOnuRegisterProgress_tr069conn(
            String paramAsString) throws ParseException {
        SenterLog.e("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        // This starting state is kept when no ConnectionError line is seen, including for null or
        // empty output. It maps to the START phase below.
        REGISTER_STATE registerState = REGISTER_STATE.REGISTER_POK;
        if (!TextUtils.isEmpty(paramAsString)) {

            // Lines are split on CRLF only and each is trimmed before matching. A later matching
            // line overwrites an earlier one, so the last ConnectionError line decides.
            String[] resultData = paramAsString.split("\r\n");
            for (String data : resultData) {
                data = data.trim();
                SenterLog.i("acs", "检测到注册状态-->" + data);
                if (!TextUtils.isEmpty(data)) {
                    if (data.contains("ConnectionError")) {
                        String state = BaseOnuTool.getValue(data, "=");
                        // "Not Connected" also contains "Connected", so it is excluded here. For
                        // example, a value of Not Connected skips this branch and gives
                        // REGISTER_CHANNEL_FAIL. A value matching none of the three keeps the
                        // previous state.
                        if (state.contains("Connected") && !state.contains("Not Connected")) {
                            registerState = REGISTER_STATE.REGISTER_CHANNEL_OK;
                        } else if (state.contains("Connecting")) {
                            registerState = REGISTER_STATE.REGISTER_CHANNELING;
                        } else if (state.contains("Not Connected")) {
                            registerState = REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                        }
                    }
                }
            }
        }
        SenterLog.e("SystemOper", "parseOnuRegisterProgress_OLTReg: " + registerState.toString());

        // A copy is needed because registerState is reassigned in the loop, and the anonymous
        // class can only capture an effectively final local.
        final REGISTER_STATE finalRegisterState = registerState;
        // The unchecked cast means the caller must take a RegisterProcess or a supertype, or it
        // gets a ClassCastException at its assignment.
        return (V) new RegisterProcess(registerState) {
            @Override
            public REGISTER_PROCESS getRegisterProcess() {
                // This parser only produces REGISTER_POK or one of the three channel states, so
                // the phase here is START or DOWN_MANAGER_CHANNEL.
                switch (finalRegisterState) {
                    case REGISTER_POK:
                        return REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNELING:
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return REGISTER_PROCESS.SUCCESS;
                    default:
                        break;
                }
                // Any state not listed in the switch gives a null phase.
                return null;
            }
        };
    }

    @Override
    public String genCmd(Object... obj) {
        return "prolinecmd tr069waninfo display";
    }
}
