/*
 * Queries the HardwareVersion parameter with mdm getpv and returns the text after '=' on the first
 * reply line holding 'Param value'.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * 获取CPE 硬件版本号
 */
class CmdEGGetCPEHardwareVersion implements ICommand {
    /**
     * 注册
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_CPE_HARDWAREVERSION.ordinal();
            c.name = Cmd1Enum.EG_GET_CPE_HARDWAREVERSION.toString();
            c.attribute = 196608;// 命令属性
            // 17 * 1000 = 17000, matching the other getpv reads in this package.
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
        // Single command line; parse expects the reply lines to be CRLF separated.
        String cmd = "mdm getpv InternetGatewayDevice.DeviceInfo.HardwareVersion";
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

        if (!TextUtils.isEmpty(ret)) {
            for (String str : ret.split("\r\n")) {
                // Lines before the first 'Param value' line are ignored, and later ones are never
                // read.
                if (!TextUtils.isEmpty(str) && str.contains("Param value")) {
                    return (V) BaseOnuTool.getValue(str, "=");
                }
            }
        }
        // No reply, an empty reply, or no 'Param value' line raises ParseException at offset 0.
        throw new ParseException("命令没有返回", 0);
    }
}
