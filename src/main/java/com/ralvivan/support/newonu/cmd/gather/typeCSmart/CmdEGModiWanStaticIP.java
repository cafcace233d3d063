/*
 * Sets a static IPv4 configuration (address, mask, gateway and DNS servers) on one WAN connection
 * through "prolinecmd wanchange". genCmd checks each address before building the text, so bad
 * input fails with InvalidParameterException before anything is sent. parse maps the retEmptyParse
 * result to Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.InetAddressUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;

/*
  prolinecmd wanchange ifindex br_dev0_4_5_1_d ipaddr 203.0.113.21 255.255.255.0 gateway 203.0.113.2 primarydns 203.0.113.1 secondarydns 203.0.113.66
  返回字符串是空的 说明修改成功
 */
class CmdEGModiWanStaticIP implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_MODI_WAN_STATICIP.ordinal();
        cmd.name = Cmd1Enum.EG_MODI_WAN_STATICIP.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... objects) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, objects)[0];
        // A null Wan ends with IllegalStateException before any address is read.
        if (wan == null) {
            throw new IllegalStateException();
        }
        String index = wan.getIndex();
        Wan.NetInfo netInfo = wan.getNetInfo();
        String ip = netInfo.getIp();
        String mask = netInfo.getMask();
        String gateway = netInfo.gateway;
        String dns1 = netInfo.getDns1();
        String dns2 = netInfo.getDns2();
        // Only ip, mask, gateway and dns1 must be IPv4. The optional dns2 must be IPv4 when given.
        if (!InetAddressUtils.isIPv4Address(ip) ||
                !InetAddressUtils.isIPv4Address(mask) ||
                !InetAddressUtils.isIPv4Address(gateway) ||
                !InetAddressUtils.isIPv4Address(dns1) ||
                (!TextUtils.isEmpty(dns2) && !InetAddressUtils.isIPv4Address(dns2))) {
            throw new InvalidParameterException("ip config is invalided");
        }
        return String.format("prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s %s ",
                index, ip, mask, gateway, dns1, TextUtils.isEmpty(dns2) ? "" : "secondarydns " + dns2);
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        if ((Boolean) HisenseTool.retEmptyParse(result)) return (V) Wan.ErrorNO.SUCCESS;
        return (V) Wan.ErrorNO.FAIL;
    }
}
