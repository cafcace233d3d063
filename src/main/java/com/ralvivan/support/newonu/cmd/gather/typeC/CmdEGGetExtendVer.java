/*
 * Reads the gateway's system table with "tcapi show Sys" and stores its ExtendVersion value in a
 * DeviceInfo. It also derives an operator name from that value. parse splits the reply into CRLF
 * lines and stops at the first line containing "ExtendVersion=". It keeps the value split off at
 * "=" and tests it for CMCC, CTCC and CUCC, in that order. If no such line appears, a DeviceInfo
 * with neither field set is returned. An empty or null reply throws ParseException instead.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/**
 * <h1>
 * 扩展版本
 * <p>
 * <h2>
 * 注意:需要记录该字段,获取本信息代表有预先指定区域,需要跟重新生成OperatorType字段组合成所需的配置信息
 * </h2>
 * <p>
 * <table class="t1">
 * <ul>
 * <li>大部分机器上都存在,但由于存在只是指定区域信息,所以基本全部为空
 * <p>
 * devicetype的值具体应该是多少
 * <p>
 * send(中兴香港,天邑)
 * <p>
 * send cmd##(根据面板上已存的值提供下拉选项可修改)
 * <p>
 * recv(中兴香港,天邑)
 * <p>
 * tcapi show Sys
 * <p>
 * ExtendVersion=ctcC_01_01
 * <p>
 * +++getting device RespTime3
 * <p>
 * OK
 * </p></table>
 */
class CmdEGGetExtendVer implements ICommand {

    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "tcapi show Sys";
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        // The object is built before the loop, so a reply without an ExtendVersion line still
        // returns a DeviceInfo rather than null.
        DeviceInfo info = new DeviceInfo();
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] data = str.split("\r\n");
            for (String value : data) {
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.contains("ExtendVersion=")) {
                    String valueStr = BaseOnuTool.getValue(value, "=");
                    info.extendVersion = valueStr;
                    // contains is case-sensitive, and the first match wins. The sample value
                    // "ctcC_01_01" matches none of the three, so operator stays unset.
                    if (valueStr.contains("CMCC")) {
                        info.operator = AreaCodeInfo.Operator.CMCC.name();
                    } else if (valueStr.contains("CTCC")) {
                        info.operator = AreaCodeInfo.Operator.CTCC.name();
                    } else if (valueStr.contains("CUCC")) {
                        info.operator = AreaCodeInfo.Operator.CUCC.name();
                    }
                    // Only the first ExtendVersion line counts; any later ones are never read.
                    break;
                }
            }
        }
        return (V) info;
    }
}
