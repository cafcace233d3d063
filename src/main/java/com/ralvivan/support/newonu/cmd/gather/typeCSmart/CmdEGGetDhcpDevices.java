/*
 * Turns the DHCP device listing into a list of WirelessDevice entries. Each line is checked for
 * IP, Mac and DHCPExpire, in that order. An IP line starts a new device and appends it at once.
 * The Mac and DHCPExpire lines that follow fill fields of that newest device.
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
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @see prolinecmd dhcpdevice display
 */
public final class CmdEGGetDhcpDevices implements ICommand {

    @Override
    public <V> V parse(String paramAsString) throws ParseException {
        if (TextUtils.isEmpty(paramAsString)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // This gives Mac or DHCPExpire lines before the first IP line a target. This object is
            // never added to the list, so those values are dropped.
            List<WirelessDevice> devices = new ArrayList<WirelessDevice>();
            WirelessDevice device = new WirelessDevice();
            String[] resultData = paramAsString.split("\r\n");
            if (resultData.length > 0) {
                for (String data : resultData) {
                    // The IP check comes first, so a line containing both IP and Mac creates a new
                    // device rather than setting a MAC. Output with no IP line gives an empty
                    // list, not an exception.
                    if (data.contains("IP")) {
                        device = new WirelessDevice();
                        devices.add(device);
                        // Each field is read with ':' as the separator and unknown passed as the
                        // fallback value.
                        device.ip = BaseOnuTool.getValue(data, ":", "unknown");
                    } else if (data.contains("Mac")) {
                        device.mac = BaseOnuTool.getValue(data, ":", "unknown");
                    } else if (data.contains("DHCPExpire")) {
                        String time_str = BaseOnuTool.getValue(data, ":", "unknown");
                        // The value is read as day:hour:minute:second in UTC. Day 01 lands on the
                        // epoch day, so one day is added back: "01:00:00:10" gives 86410000 ms.
                        // A value that cannot be parsed leaves expire unchanged.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd:HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            device.expire = sdf.parse(time_str).getTime() + 24L * 60 * 60 * 1000;
                        } catch (ParseException e) {
                        }
                    }

                }
            }
            // The unchecked cast expects the caller to take a List of WirelessDevice.
            return (V) devices;
        }
    }

    @Override
    public String genCmd(Object... paramArrayOfObject) {
        return "prolinecmd dhcpdevice display";
    }

    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal();
        cmd.name = Cmd1Enum.EG_WLAN_DHCP_DEVICES_DISPLAY.toString();
        cmd.attribute = 0x30000;
        cmd.waitTime = 17000;// 设置超时
        cmd.command = this;
        cmdManager.register(cmd);
    }
}
