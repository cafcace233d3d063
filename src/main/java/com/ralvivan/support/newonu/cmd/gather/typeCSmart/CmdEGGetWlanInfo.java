/*
 * Runs "wlaninfo display" and parses its CRLF-separated reply into one WlanInfo per SSID block.
 * Each line starting with "SSID=" opens a new WlanInfo that is added to the list, and the keyed
 * lines after it fill auth mode, encryption type, WPA key, enable flag, channel and wireless mode
 * on it. register binds this parser to EG_WLAN_INFO_DISPLAY.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class CmdEGGetWlanInfo implements ICommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);
        List<WlanInfo> wlanInfos = new ArrayList<>();
        // Keyed lines before the first SSID= line go into this object, which is never added to the
        // list.
        WlanInfo wlanInfo = new WlanInfo();
        String[] split = result.split("\r\n");
        if (split.length > 0) {
            for (String line :
                    split) {
                // Keys must begin the line; because startsWith is used, "enableSSID=" does not
                // match the "SSID=" test.
                if (line.startsWith("SSID=")) {
                    wlanInfo = new WlanInfo();
                    wlanInfos.add(wlanInfo);
                    wlanInfo.ssid = BaseOnuTool.getValue(line, "=", "unknown");
                } else if (line.startsWith("AuthMode=")) {
                    wlanInfo.authMode = WlanInfo.AuthMode.getMode((BaseOnuTool.getValue(line, "=")));
                } else if (line.startsWith("EncrypType=")) {
                    wlanInfo.encrypType = WlanInfo.EncrypType.getType((BaseOnuTool.getValue(line, "=")));
                } else if (line.startsWith("WPAPSK=")) {
                    wlanInfo.password = BaseOnuTool.getValue(line, "=");
                } else if (line.startsWith("enableSSID=")) {
                    // Only the exact value "1" enables the SSID; "0" or any other text gives
                    // false.
                    wlanInfo.enableSSID = BaseOnuTool.getValue(line, "=", "0").equals("1");
                } else if (line.startsWith("channel=")) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, which
                    // escapes parse as an unchecked exception, not a ParseException.
                    wlanInfo.channel = Integer.parseInt((BaseOnuTool.getValue(line, "=", "0")));
                } else if (line.startsWith("WirelessMode=")) {
                    wlanInfo.wirelessMode = WlanInfo.WirelessMode.getMode(Integer.parseInt((BaseOnuTool.getValue(line, "=", "0"))));
                }
            }
        }
        return (V) wlanInfos;
    }

    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_WLAN_INFO_DISPLAY.ordinal();
        cmd.name = Cmd1Enum.EG_WLAN_INFO_DISPLAY.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * The arguments are ignored; String.format with no format specifiers returns the text
     * unchanged.
     */
    @Override
    public String genCmd(Object... objects) {
        //CMD://prolinecmd  wlaninfo display
        return String.format("prolinecmd  wlaninfo display");
    }
}
