/*
 * Registers a command that asks the gateway for its LAN DHCP type and reports the answer as a
 * Boolean. register adds this object to the CommandManager under its enum constant. genCmd always
 * returns the same tcapi query. parse takes the digits from the reply: "0" gives false and
 * anything else gives true.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * <h1>
 * 2:    (当前功能暂无具体数据测试)---已添加（询测试）\n
 * |--DHCP获取（开启or关闭）\n
 * CDATA:
 * <ul>
 * <li>
 * <p>
 * send(中兴香港,天邑)
 * <p>
 * tcapi get Lan_Dhcp type
 * <p>
 * recv(中兴香港,天邑)
 * <p>
 * tcapi get Lan_Dhcp type
 * <p>
 * type:0
 * <p>
 * OK
 * <p>
 * </p>
 * </li>
 * </ul>
 */
class CmdEGGetDhcpServerState implements ICommand {

    @Override
    public void register(CommandManager cm) {
        // A null manager is skipped silently, so nothing is registered and no error is raised.
        if (cm != null) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_DHCP_STATE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_DHCP_STATE.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17000;
            cmd.command = this;
            cm.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... objContext) {
        return "tcapi get Lan_Dhcp type";
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String sT = BaseOnuTool.getDigit(str);
            // Any digit string other than exactly "0" is reported as TRUE. This includes an empty
            // result from a reply that holds no digits. With the sample reply "type:0", the check
            // gives FALSE.
            if ("0".equalsIgnoreCase(sT)) {
                return (V) Boolean.FALSE;
            } else {
                return (V) Boolean.TRUE;
            }
        }
    }
}
