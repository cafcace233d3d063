/*
 * Asks for the TR069 registration status and folds the reply's RegisterStatus and RegisterResult
 * lines into an AcsRegStatus.RegisterProcess. Both its state and its process stage come from those
 * two lines.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;

import java.text.ParseException;

/**
 * sendcmd 71 othertest tr069test showregstatus
 * <p>
 * read command success.
 * RegisterStatus:&lt;0-5&gt;
 * RegisterResult:&lt;0-2&gt;
 * <p>
 * Status 0 已注册, 1 无账号, 2 无用户, 3 不匹配, 4 超时, 5 已注册过;
 * Result 0 下发初始化, 1 下发成功, 2 下发失败
 */
class CmdEGGetAcsRegisteStatus implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_ACS_REGISTE_STATUS.ordinal();
        cmd.name = Cmd1Enum.EG_GET_ACS_REGISTE_STATUS.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // A null or empty reply is an error, not a registration that has not started.
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        // Without a status line the registration has not started yet.
        AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_POK;
        // -1 marks a missing RegisterResult line, which matches neither 1 nor 2 below.
        int result = -1;
        // The result is read in a separate first pass because status 0 depends on it, whichever of
        // the two lines comes first. If several result lines appear, the last one wins.
        for (String line : str.split("\r\n")) {
            if (line.startsWith("RegisterResult")) {
                result = Integer.parseInt(ZTEOnuTool.getDigit(line, "-1"));
            }
        }
        for (String line : str.split("\r\n")) {
            if (!line.startsWith("RegisterStatus")) continue;
            // With status 0, result 1 gives REGISTER_OK, result 2 gives
            // REGISTER_DOWN_BUSINESS_FAIL, and result 0 or a missing result gives
            // REGISTER_DOWN_INIT. If getDigit falls back to "-1", the default branch below is
            // taken.
            switch (Integer.parseInt(ZTEOnuTool.getDigit(line, "-1"))) {
                case 0:
                    state = result == 1 ? AcsRegStatus.REGISTER_STATE.REGISTER_OK
                            : result == 2 ? AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_BUSINESS_FAIL
                            : AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_INIT;
                    break;
                case 1:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOACCOUNT_NOLIMITED;
                    break;
                case 2:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOUSER_NOLIMITED;
                    break;
                case 3:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOMATCH_NOLIMITED;
                    break;
                case 4:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_DOWN_TIMEOUT;
                    break;
                case 5:
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_REGISTED;
                    break;
                default:
                    // Status codes outside 0 to 5 end here.
                    state = AcsRegStatus.REGISTER_STATE.REGISTER_NOAUTH_NORESULT;
            }
        }
        // state is reassigned above, so the anonymous class needs this final copy.
        final AcsRegStatus.REGISTER_STATE finalState = state;
        return (V) new AcsRegStatus.RegisterProcess(finalState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // Example stages: REGISTER_POK gives START, and status 0 with result 1 gives
                // SUCCESS. The init, business-fail, timeout and no-result states give
                // DOWN_BUSINESS. The rest, including REGISTER_REGISTED from status 5, fall to
                // REGISTER_ACS.
                switch (finalState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_NOAUTH_NORESULT:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    default:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                }
            }
        };
    }

    @Override
    public String genCmd(Object... param) {
        // Takes no arguments; anything passed in param is ignored.
        return "sendcmd 71 othertest tr069test showregstatus";
    }
}
