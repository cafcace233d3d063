/*
 * Wraps the device command that deletes one WAN instance: register files it with the command
 * manager under the EG_DEL_WAN id, genCmd turns a Wan into the shell line, and parse reduces the
 * reply to a Wan success or failure code.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class CmdEGDelWanInstance implements ICommand {
    private static final String TAG = CmdEGDelWanInstance.class.getSimpleName();// log tag

    /**
     * 注册
     *
     * @param cm
     */
    @Override
    public void register(CommandManager cm) {
        if (cm != null) {
            Cmd c = new Cmd2Impl();
            c.id = Cmd1Enum.EG_DEL_WAN.ordinal();
            c.name = Cmd1Enum.EG_DEL_WAN.toString();
            c.attribute = 196608;// 命令属性
            // 30 * 1000 = 30000, longer than the 17 * 1000 given to most read commands in this
            // package.
            c.waitTime = 30 * 1000;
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
        // The first checked parameter must be a Wan, or the cast throws ClassCastException; null
        // stops with IllegalStateException before any command is built.
        Wan info = (Wan) BaseOnuTool.checkParams(1, params)[0];
        if (info == null) {
            throw new IllegalStateException();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("ctwan delete %s", info.getInterfaceName()));
        return sb.toString();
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
        // The result is cast and unboxed as Boolean, so a null result throws NullPointerException.
        Object o = BroadcomTool.retStandardParse(ret);
        if ((Boolean) o) {
            return (V) Wan.ErrorNO.SUCCESS;
        } else {
            return (V) Wan.ErrorNO.FAIL;
        }
    }

}
