/*
 * Reads the system table and fills a new DeviceInfo with the extended version string. When that
 * string names an operator code, it also sets the operator. Only the first ExtendVersion= line is
 * used, because the loop breaks after it.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class CmdEGGetExtendVer implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {

        if (null == cmdManager)
            return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
        cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        DeviceInfo info = new DeviceInfo();
        // Empty or null output throws. Output without an ExtendVersion= line returns a DeviceInfo
        // with no fields set by this method.
        if (TextUtils.isEmpty(paramAsString)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] arrayOfString = paramAsString.split("\r\n");
            for (String str : arrayOfString) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                if (str.contains("ExtendVersion=")) {
                    String extendVersion = BaseOnuTool.getValue(str, "=");
                    info.extendVersion = extendVersion;
                    // The codes are checked in the order CMCC, CTCC, CUCC, so a string holding
                    // more than one takes the first. With none, operator keeps DeviceInfo's own
                    // value. The stored value is the enum constant's name, for example CTCC.
                    if (extendVersion.contains("CMCC")) {
                        info.operator = AreaCodeInfo.Operator.CMCC.name();
                    } else if (extendVersion.contains("CTCC")) {
                        info.operator = AreaCodeInfo.Operator.CTCC.name();
                    } else if (extendVersion.contains("CUCC")) {
                        info.operator = AreaCodeInfo.Operator.CUCC.name();
                    }
                    break;
                }
            }
        }
        return (V) info;
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "tcapi show Sys";
    }

}
