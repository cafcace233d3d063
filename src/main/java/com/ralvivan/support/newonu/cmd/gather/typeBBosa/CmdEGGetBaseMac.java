/*
 * Runs the address listing command and returns the base MAC found in it, handing the first
 * MAC-shaped line to BroadcomTool.parseBaseMac.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * 获取基础mac
 */
class CmdEGGetBaseMac implements ICommand {

    private static final String TAG = CmdEGGetBaseMac.class.getSimpleName();// log tag

    /**
     * 注册
     */
    @Override
    public void register(CommandManager cm) {
        // waitTime is left unset here, unlike the other commands in this package.
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_GET_BASE_MAC.ordinal();
            c.name = Cmd1Enum.EG_GET_BASE_MAC.toString();
            c.attribute = 196608;// 命令属性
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
        String cmd = "addr show";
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
                // wan mac格式: XX:XX:XX:XX:XX:XX
                SenterLog.d(TAG, "wan mac:" + str);
                // A line qualifies when it splits into exactly six parts on ':', for example
                // 00:11:22:33:44:55; each line is logged before the check.
                if (!TextUtils.isEmpty(str) && str.split(":").length == 6) {
                    return (V) BroadcomTool.parseBaseMac(str);
                }
            }
        }
        // Thrown for a null or empty reply or when no line has six colon-separated parts.
        throw new ParseException("命令没有返回", 0);
    }
}
