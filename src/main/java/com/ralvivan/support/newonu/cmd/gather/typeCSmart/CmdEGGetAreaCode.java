/*
 * Deprecated command that reads the operation flag and maps it to an area code. parse splits the
 * reply on CRLF and decides on the first line holding OperationFlag=, so any later such line is
 * never read.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

/**
 * 根据运营标志读取地区码
 */
@Deprecated
class CmdEGGetAreaCode implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {

        // With a null manager nothing is registered.
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_AREA_CODE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_AREA_CODE.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;
        cmd.command = this;
        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        if (!TextUtils.isEmpty(paramAsString)) {
            String[] resultData = paramAsString.split("\r\n");
            for (String data : resultData) {
                // Lines are not trimmed before the check, and only the first matching line is
                // used.
                if (!TextUtils.isEmpty(data) && data.contains("OperationFlag=")) {
                    String operatorFlag = BaseOnuTool.getValue(data, "=");
                    // An empty flag gives Common, and so does a flag matching none of the three
                    // listed constants. Each comparison against a constant's toString ignores
                    // case.
                    if (TextUtils.isEmpty(operatorFlag)) {
                        return (V) AreaCodeInfo.AreaCode.Common;
                    } else if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(operatorFlag)) {
                        return (V) AreaCodeInfo.AreaCode.YunNan;
                    } else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(operatorFlag)) {
                        return (V) AreaCodeInfo.AreaCode.HeBei;
                    } else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(operatorFlag)) {
                        return (V) AreaCodeInfo.AreaCode.JiLin;
                    } else {
                        return (V) AreaCodeInfo.AreaCode.Common;
                    }
                }
            }
        }
        // This is reached both for empty output and for output with no OperationFlag= line. The
        // error offset is always 0.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "prolinecmd operationflag display";
    }

}
