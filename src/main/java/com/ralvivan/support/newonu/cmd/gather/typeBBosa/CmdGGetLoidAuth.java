/*
 * Reads the LOID authentication state through an "mdm getpv" query and maps the reported number to
 * a LoidAuthStatus. register adds it to the CommandManager with a waitTime of 17000, and genCmd
 * returns the fixed parameter path. parse acts on the first line containing "Param value=" and
 * throws ParseException if the reply is empty or has no such line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

class CmdGGetLoidAuth implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_GET_LOID_AUTH.ordinal();
            cmd.name = Cmd1Enum.G_GET_LOID_AUTH.toString();
            cmd.attribute = 65536;
            // waitTime is set here and in the setter commands, while the other status reads in
            // these files leave it unset.
            cmd.waitTime = 17000;
            cmd.command = this;

            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {

//        Param value=0 未认证
//        Param value=1 认证成功
//        Param value=2 帐号不存在
//        Param value=3 密码错误
//        Param value=4 帐号冲突
//        Param value=5 注册完成后TAG置此值

        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        // FAIL_AUTH_INIT is set up front and is also the result for value 0 and for any number
        // outside 0 to 5, so 7 and -1 both map to it.
        LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);

        for (String lineString : rawRetString.split("\r\n")) {
            if (!TextUtils.isEmpty(lineString)) {
                if (lineString.contains("Param value=")) {
                    // The number is whatever BaseOnuTool.getValue returns for the "=" separator.
                    // Text that is not a whole int makes Integer.parseInt throw
                    // NumberFormatException, which is unchecked and escapes instead of a
                    // ParseException.
                    int loidStatus = Integer.parseInt(BaseOnuTool.getValue(lineString, "="));
                    switch (loidStatus) {
                        case 0:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                            break;
                        case 1:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                            break;
                        case 2:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                            break;
                        case 3:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                            break;
                        case 4:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                            break;
                        case 5:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE);
                            break;
                        default:
                            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                            break;
                    }
                    // Only the first matching line counts; any later "Param value=" lines are
                    // never read.
                    return (V) loidAuthStatus;
                }
            }
        }
        // no "Param value=" line in the reply
        throw new ParseException("命令没有返回", 0);
    }

}
