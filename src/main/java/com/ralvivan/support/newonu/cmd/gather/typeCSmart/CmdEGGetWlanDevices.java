/*
 * Runs the "wirelessdevice display" command and turns its CRLF-separated reply into a list of
 * WirelessDevice records. parse starts a new record at each line containing "Ip=" and fills mac
 * and expire on that current record from the lines after it, so field lines must follow their Ip
 * line. register binds this parser and the command text to the EG_WLAN_WIRELESS_DEVICES_DISPLAY
 * entry in the CommandManager.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class CmdEGGetWlanDevices implements ICommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // An empty or null reply is a parse error here, while the WPS commands return a fail
        // result instead.
        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);
        List<WirelessDevice> wirelessDevices = new ArrayList<>();
        // This placeholder is never added to the list, so Mac= or Expire= lines that come before
        // the first Ip= line land on it and are dropped.
        WirelessDevice wirelessDevice = new WirelessDevice();
        String[] split = result.split("\r\n");
        if (split.length > 0) {
            for (String line :
                    split) {
                // The check uses contains, not startsWith, so a key anywhere in the line matches;
                // a line holding both Ip= and Mac= counts only as Ip because of this order.
                if (line.contains("Ip=")) {
                    wirelessDevice = new WirelessDevice();
                    wirelessDevices.add(wirelessDevice);
                    wirelessDevice.ip = BaseOnuTool.getValue(line, "=", "unknown");
                } else if (line.contains("Mac=")) {
                    wirelessDevice.mac = BaseOnuTool.getValue(line, "=", "unknown");
                } else if (line.contains("Expire=")) {
                    String value = BaseOnuTool.getValue(line, "=", "unknown");
                    Date date;
                    // A "Static" lease gets expire 0, the same value an unparsable time falls back
                    // to below.
                    if (value.contains("Static")) {
                        date = new Date();
                        date.setTime(0l);
                    } else {
                        // The remaining time is parsed as a date in UTC. Day 01 lands on the epoch
                        // day, so one day is added back: "01:02:03:04" gives 93784000 ms.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd:HH:mm:ss", Locale.getDefault());
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            date = new Date(simpleDateFormat.parse(value).getTime() + 24L * 60 * 60 * 1000);
                        } catch (ParseException e) {
                            // A value that does not match dd:HH:mm:ss gives expire 0 rather than
                            // failing the whole list.
                            date = new Date(0l);
                        }
                    }
                    wirelessDevice.expire = date.getTime();
                }
            }
        }
        // With no Ip= line the list is empty; the caller's V must be a List of WirelessDevice or
        // the unchecked cast fails where the result is assigned.
        return (V) wirelessDevices;
    }

    @Override
    public void register(CommandManager commandManager) {
        // A null manager is ignored, so nothing is registered.
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        // The enum ordinal doubles as the command id, so reordering Cmd1Enum changes the id
        // registered here.
        cmd.id = Cmd1Enum.EG_WLAN_WIRELESS_DEVICES_DISPLAY.ordinal();
        cmd.name = Cmd1Enum.EG_WLAN_WIRELESS_DEVICES_DISPLAY.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... objects) {
        //CMD://prolinecmd wirelessdevice display
        return String.format("prolinecmd wirelessdevice display");
    }
}
