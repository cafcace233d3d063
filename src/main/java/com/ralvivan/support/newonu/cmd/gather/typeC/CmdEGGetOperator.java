/*
 * Reads the operator identity from the ONU's PON capability table and returns it in a new
 * DeviceInfo. genCmd asks the shared OnuState singleton for the PON type, so the command text
 * depends on state that must be set before the command is built. parse requires a non-empty reply
 * and copies the value after "=" on the first line containing "OperatorID=". For example,
 * "OperatorID=TELECOM" gives "TELECOM".
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class CmdEGGetOperator implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO_OPERATOR.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO_OPERATOR.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objects) {
        // EPON gives "tcapi show EPON_Capability". Any other PON type, including null, gives
        // "tcapi show GPON_Capability".
        return String.format("tcapi show %s_Capability", OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (TextUtils.isEmpty(rst)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = rst.split("\r\n");
//         OperatorID=TELECOM

        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                if (line.contains("OperatorID=")) {
                    deviceInfo.operator = BaseOnuTool.getValue(line, "=");
                    // Parsing stops at the first match. If no OperatorID line is present, the
                    // DeviceInfo is returned with operator left at its default.
                    break;
                }
            }
        }
        return (V) deviceInfo;
    }
}
