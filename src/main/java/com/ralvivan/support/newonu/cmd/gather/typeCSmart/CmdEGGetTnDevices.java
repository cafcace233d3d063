/*
 * Lists the devices reported by the unit's display command as TnDevice records: genCmd gives the
 * command, parse groups its key=value lines into one record per device, and register binds the
 * parser under EG_TN_DEVICES_DISPLAY.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.TnDevice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class CmdEGGetTnDevices implements ICommand {
	@Override
	public String genCmd(Object... args) {
		return "prolinecmd tndevice display";
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		List<TnDevice> devices = new ArrayList<>();
		// A placeholder, so that lines before the first "Ip=" line have a target. It is never
		// added to the list, so their values do not reach the result.
		TnDevice device = new TnDevice();
		 String lines[] = result.split("\r\n");
        if(lines.length>0){
            for(String line:lines){
                // Each "Ip=" line opens a new record and adds it to the list at once, and the
                // following lines fill that record until the next "Ip=" line. Because Ip= is
                // tested first, a line holding several keys starts a new record.
                if(line.contains("Ip=")){
                    device=new TnDevice();
                    devices.add(device);
                    device.ip = BaseOnuTool.getValue(line,"=","unknown");
                }else if(line.contains("Mac=")){
                    device.mac = BaseOnuTool.getValue(line,"=");
                }else if(line.contains("Vendor=")){
                    device.vendor = BaseOnuTool.getValue(line,"=");
                }else if(line.contains("Model=")){
                    device.model = BaseOnuTool.getValue(line,"=");
                }else if(line.contains("Url=")){
                    device.url = BaseOnuTool.getValue(line,"=");
                }else if(line.contains("Wireless=")){
					// The comparison ignores case, so "YES" also counts as wireless; any other
					// value gives false.
					device.wireless = BaseOnuTool.getValue(line,"=","yes").equalsIgnoreCase("yes");
                }

            }
        }
        return (V) devices;
	}

	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_TN_DEVICES_DISPLAY.ordinal();
			c.name = Cmd1Enum.EG_TN_DEVICES_DISPLAY.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}
}
