/*
 * Reads the laser transmit bias and returns the numeric part of the first reply line that contains
 * the unit marker uA.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

import java.text.ParseException;

/**
 * 获取Bias
 */
class CmdEGGetBias implements ICommand {

    /**
     * 注册
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_BIAS.ordinal();
            c.name = Cmd1Enum.EG_GET_BIAS.toString();
            c.attribute = 196608;// 命令属性
            // 17 * 1000 = 17000, the same wait used by the mdm getpv reads.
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
        String cmd = "laser txbias --read";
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
                // Lines without uA are skipped, and only the first matching line is passed to
                // BroadcomTool.getDigit; its result goes back through an unchecked cast.
                if (!TextUtils.isEmpty(str) && str.contains("uA")) {
                    return (V) BroadcomTool.getDigit(str);
                }
            }
        }
        // Null, empty, or uA-free replies end here.
        throw new ParseException("命令没有返回", 0);
    }
}
