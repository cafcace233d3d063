/*
 * Collects basic device facts from the swversion output into a DeviceInfo: the PON type from the
 * Customer Version line, the build timestamp and the hardware version. parse checks every
 * CRLF-separated line, and a later matching line overwrites an earlier one. Fields whose line
 * never appears stay null.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class CmdEGGetDevInfo implements ICommand {

    private static final String TAG = CmdEGGetDevInfo.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (cmdManager != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DEV_INFO.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DEV_INFO.toString();
            // No waitTime is set here, unlike several sibling commands, so whatever Cmd2Impl gives
            // applies.
            cmd.attribute = 196608;
            cmd.command = CmdEGGetDevInfo.this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public <V> V parse(String strExecuteResult) throws ParseException {
        if (TextUtils.isEmpty(strExecuteResult)) {
            throw new ParseException("命令没有返回", 0);
        }

        // GPON is the default. It is kept when the Customer Version line is missing or contains
        // neither -11G- nor -11E-; a line with -11E- yields EPON.
        PonType ponType = PonType.GPON;
        String hardwareVersion = null;
        String extendVersion = null;

        String[] temp = strExecuteResult.split("\r\n");
        for (String s : temp) {
            // The branches are exclusive, so a line holding Customer Version is never also read as
            // a timestamp or hardware line.
            if (s.contains("Customer Version")) {
                if (s.contains("-11G-")) {
                    ponType = PonType.GPON;
                } else if (s.contains("-11E-")) {
                    ponType = PonType.EPON;
                }
            } else if (s.contains("Build Timestamp")) {
                extendVersion = BaseOnuTool.getValue(s, ":");
            } else if (s.contains("Hardware Version")) {
                // The hardware value goes through BroadcomTool.getValue, while the timestamp uses
                // BaseOnuTool.getValue; both split at ':'.
                hardwareVersion = BroadcomTool.getValue(s, ":");
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.ponType = ponType;
        deviceInfo.extendVersion = extendVersion;
        deviceInfo.hardwareVersion = hardwareVersion;
        return (V) deviceInfo;
    }

    @Override
    public String genCmd(Object... parameters) {
        return "swversion";
    }
}
