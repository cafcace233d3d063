/*
 * Reads the SerialNumber parameter via mdm getpv and returns the value after '=' on the first
 * reply line containing 'Param value'.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.HashMap;

/**
 * 获取CPE序列号
 */
class CmdEGGetCPESN implements ICommand {
    /**
     * 注册
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_CPE_SN.ordinal();
            c.name = Cmd1Enum.EG_GET_CPE_SN.toString();
            c.attribute = 196608;// 命令属性
            // 17*1000 = 17000, as for the other getpv reads.
            c.waitTime = 17*1000;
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
    	// Same shape as the other DeviceInfo reads; only the parameter path changes.
    	String cmd = "mdm getpv InternetGatewayDevice.DeviceInfo.SerialNumber";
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
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(ret)) { // 解析结果
            // A null or empty reply skips this loop; blank lines inside it are skipped too.
            for (String str : ret.split("\r\n")) {
                if (!TextUtils.isEmpty(str) && str.contains("Param value")) {
                    // The serial string is returned through an unchecked cast, so callers must
                    // expect a String.
                    return (V) BaseOnuTool.getValue(str, "=");
                }
            }
        }
        // Reached when no line matched, signalling failure instead of returning null.
        throw new ParseException("命令没有返回", 0);
    }
}
