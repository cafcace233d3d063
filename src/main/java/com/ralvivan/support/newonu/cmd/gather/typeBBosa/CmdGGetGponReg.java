/*
 * Turns the reply of the "gpon status" shell command into a GponAuthStatus. register adds this
 * object to the CommandManager under the G_GET_GPON_REG id, and genCmd supplies the fixed command
 * text. parse reads the reply line by line, and the last line that names a state from O1 to O8
 * decides the registration status.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class CmdGGetGponReg implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_GET_GPON_REG.ordinal();
            cmd.name = Cmd1Enum.G_GET_GPON_REG.toString();
            cmd.attribute = 65536;
            cmd.command = this;

            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {

        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        // These defaults hold when no line names a state: status REG_INIT, unregistered and
        // unauthenticated. A non-empty reply with no state code therefore still returns a result
        // instead of throwing.
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // Lines are split on "\r\n" only, so a reply using bare "\n" arrives as one line. The
        // else-if chain then keeps the first code in O1 to O8 order that the line contains: "O5
        // ... O2" yields REG_STANDBY.
        for (String lineString : rawRetString.split("\r\n")) {
            if (!TextUtils.isEmpty(lineString)) {
                if (lineString.contains("O1"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
                else if (lineString.contains("O2"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
                else if (lineString.contains("O3"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
                else if (lineString.contains("O4"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
                else if (lineString.contains("O5")) {
                    // The auth state is only raised here and is never reset. A reply whose O5 line
                    // is followed by an O2 line ends as REG_STANDBY but still registered and
                    // authenticated.
                    gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                } else if (lineString.contains("O6"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
                else if (lineString.contains("O7"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
                else if (lineString.contains("O8"))
                    gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
            }
        }
        return (V) gponAuthStatus;
    }

    @Override
    public String genCmd(Object... params) {
        return "gpon status";
    }

}
