/*
 * Reads the province parameter with "mdm getpv" and turns it into an AreaCodeInfo. parse starts
 * from the Common area and the CTCC operator. It returns that default when the path is reported
 * invalid or the value is empty, and changes the area only for YunNan, HeBei or JiLin. Empty
 * output, or output without a "Param value" line, throws ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

class CmdEGGetAreaCode implements ICommand {

    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_AREA_CODE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_AREA_CODE.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.Common);
        areaCodeInfo.setOperator(AreaCodeInfo.Operator.CTCC);
        if (!TextUtils.isEmpty(ret)) {
            //未获取到
            if (ret.contains("Invalid fullpath"))
                return (V) areaCodeInfo;
            String[] rets = ret.split("\r\n");
            for (String line : rets) {
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("Param value")) {
                        // The value is the text BaseOnuTool.getValue takes from the line, using
                        // "=" as the separator.
                        String areaCode = BaseOnuTool.getValue(line, "=");
                        //表示获取到的信息为空
                        if (TextUtils.isEmpty(areaCode)) {
                            return (V) areaCodeInfo;
                        }
                        // The match against each enum constant's toString ignores case, so "hebei"
                        // selects HeBei, and any other province keeps Common.
                        if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(areaCode)) {
                            areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.YunNan);
                        } else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(areaCode)) {
                            areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
                        } else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(areaCode)) {
                            areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.JiLin);
                        }
                        // The first "Param value" line decides the result, and later lines are not
                        // read.
                        return (V) areaCodeInfo;
                    }
                }
            }

        }
        // Reached for null or empty output and for output that has no "Param value" line.
        throw new ParseException("命令没有返回", 0);
    }
}
