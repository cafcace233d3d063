/*
 * Reads the device's Province parameter and maps it to an AreaCodeInfo: the operator is always
 * CTCC, and the area code starts as Common and changes only when the value names YunNan, HeBei or
 * JiLin.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import java.text.ParseException;

/**
 * 获取地市
 */
class CmdEGGetAreaCode implements ICommand {
    /**
     * 注册
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_AREA_CODE.ordinal();
            c.name = Cmd1Enum.EG_GET_AREA_CODE.toString();
            c.attribute = 196608;// 命令属性
            c.waitTime = 17 * 1000;
            c.command = this;
            cm.register(c);
        }
    }

    /**
     * 生成命令
     *
     * @param params
     * @return
     */
    @Override
    public String genCmd(Object... params) {
        String cmd = "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
        return cmd;
    }

    /**
     * 解析命令返回值
     *
     * @param ret
     * @return
     * @throws ParseException
     */
    @Override
    public <V> V parse(String ret) throws ParseException {
        // Defaults are set first so every early return hands back a filled object.
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.Common);
        areaCodeInfo.setOperator(AreaCodeInfo.Operator.CTCC);

        if (!TextUtils.isEmpty(ret)) {
            // A reply rejecting the parameter path is a valid answer, not an error: the defaults
            // are returned.
            if (ret.contains("Invalid fullpath")) {
                return (V) areaCodeInfo;
            }

            for (String str : ret.split("\r\n")) {
                if (!TextUtils.isEmpty(str) && str.contains("Param value")) {
                    // The value is taken from what follows '='; an empty value also returns the
                    // defaults.
                    String areaCodeDesc = BaseOnuTool.getValue(str, "=");
                    if (TextUtils.isEmpty(areaCodeDesc)) {
                        return (V) areaCodeInfo;
                    }

                    // Matching compares to each enum's toString ignoring case, so 'yunnan' selects
                    // YunNan while any unlisted province stays Common.
                    if (AreaCodeInfo.AreaCode.YunNan.toString().equalsIgnoreCase(areaCodeDesc)) {
                        areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.YunNan);
                    } else if (AreaCodeInfo.AreaCode.HeBei.toString().equalsIgnoreCase(areaCodeDesc)) {
                        areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
                    } else if (AreaCodeInfo.AreaCode.JiLin.toString().equalsIgnoreCase(areaCodeDesc)) {
                        areaCodeInfo.setAreaCode(AreaCodeInfo.AreaCode.JiLin);
                    }
                    // Only the first Param value line is used.
                    return (V) areaCodeInfo;
                }
            }
        }

        // Reached for a null or empty reply, or one with no Param value line.
        throw new ParseException("命令没有返回", 0);
    }
}
