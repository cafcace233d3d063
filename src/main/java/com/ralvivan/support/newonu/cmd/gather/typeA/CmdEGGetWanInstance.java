/*
 * Shows one WAN instance by id and parses the reply's key:value lines into a Wan. A reply
 * containing "fttxcmd failed" yields null. An empty reply, an unknown enum name, a non-numeric
 * VLAN id or a missing instance id raises ParseException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * sendcmd 71 wancdbg showtestwan &lt;InstID&gt;
 * 例:
 * read command success.
 * WAN InstID:8_TR069_V4
 * ServiceMode:TR069
 * NetMode:DHCP
 * VlanMode:TAG
 * VlanID:46
 * <p>
 * PPPoE 的 WAN 另有 Username/Password, 静态地址的另有 IP/Mask/Gateway/DNS1/DNS2.
 * 没有该 WAN 时回复 fttxcmd failed, 结果为 null
 */
class CmdEGGetWanInstance implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_WAN_INSTANCE.ordinal();
        cmd.name = Cmd1Enum.EG_GET_WAN_INSTANCE.toString();
        cmd.attribute = 196608;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public <V> V parse(String str) throws ParseException {
        if (TextUtils.isEmpty(str)) throw new ParseException("命令没有返回", 0);
        // This check runs before parsing, so a missing WAN returns null rather than an error, and
        // callers must handle null.
        if (str.contains("fttxcmd failed")) return null;
        Wan wan = new Wan();
        try {
            for (String line : str.split("\r\n")) {
                String value = BaseOnuTool.getValue(line, ":");
                if (line.startsWith("WAN InstID:")) {
                    // The instance id fills both the index and the interface name. If getValue
                    // returns the text after the colon, "WAN InstID:8_TR069_V4" sets both to
                    // "8_TR069_V4".
                    wan.setIndex(value);
                    wan.setInterfaceName(value);
                } else if (line.startsWith("ServiceMode:")) {
                    wan.setServiceModel(Wan.ServiceModel.valueOf(value));
                } else if (line.startsWith("NetMode:")) {
                    wan.setNetModel(Wan.NetModel.valueOf(value));
                } else if (line.startsWith("VlanMode:")) {
                    wan.setVlanModel(Wan.VlanModel.valueOf(value));
                } else if (line.startsWith("VlanID:")) {
                    wan.setVlanID(Integer.parseInt(value));
                } else if (line.startsWith("Username:")) {
                    // Writes go directly to the pppoe and netInfo fields, so a new Wan must
                    // already hold both objects.
                    wan.pppoe.setUser(value);
                } else if (line.startsWith("Password:")) {
                    wan.pppoe.setPassword(value);
                } else if (line.startsWith("IP:")) {
                    wan.netInfo.setIp(value);
                } else if (line.startsWith("Mask:")) {
                    wan.netInfo.setMask(value);
                } else if (line.startsWith("Gateway:")) {
                    wan.netInfo.setGateway(value);
                } else if (line.startsWith("DNS1:")) {
                    wan.netInfo.setDns1(value);
                } else if (line.startsWith("DNS2:")) {
                    wan.netInfo.setDns2(value);
                }
            }
        } catch (IllegalArgumentException e) {
            // Covers valueOf on an unknown name and the NumberFormatException from parseInt, which
            // extends IllegalArgumentException. Both are reported at offset 0.
            throw new ParseException(e.getMessage(), 0);
        }
        // Without an InstID line the result could not be told apart from an empty Wan, so it is
        // rejected.
        if (wan.getInterfaceName() == null) throw new ParseException("没有 WAN InstID", 0);
        return (V) wan;
    }

    @Override
    public String genCmd(Object... param) {
        // The first argument checked by BaseOnuTool.checkParams is appended through string
        // concatenation, so any type prints through its toString.
        return "sendcmd 71 wancdbg showtestwan " + BaseOnuTool.checkParams(1, param)[0];
    }
}
