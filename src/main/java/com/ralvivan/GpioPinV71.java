/*
 * Maps each named pin to a writable device file and a readable title, and answers state queries
 * from text gathered out of /d/gpio. pinLines holds that text for all constants together.
 * loadGpioLines fills it, and only its trimmed entries are searched by isEnabled. Writes done by
 * enable go directly to the file and are visible through isEnabled only after the next load. The
 * static loader and the inner class-level block in isEnabled share one lock.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.support.util.BusyBox;

import java.util.ArrayList;
import java.util.List;

/**
 * /d/gpio获取引脚名称及功能 V71原理图
 * 
 */
public enum GpioPinV71 implements IPin {

	XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en", "电池电压"),
	XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en", "5V电压"),
	XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1", "CPU1上电使能"),
	XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight",
			"红光上电使能"),
	XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en", "ONU上电使能"),
	XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en",
			"寻迹上电使能"),
	XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en", "继电器2切换"),
	XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en", "继电器1切换"),
	XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en", "ID上电使能"),
	XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2", "AD Modem上电使能"),
	XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1", "ID  GPIO1"),
	XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch", "交换机电源使能"),
	XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2", "CPU2上电使能"),
	
	SCAN_POWER_EN("/sys/devices/soc.0/scan_se955.71/", "power_status",
			"Scan 3v3 EN"), SCAN_START("/sys/devices/soc.0/scan_se955.71/",
					"start_scan", "Scan start(手动刷新)"),
	
	XT_DEMO_OTG_EN("/sys/devices/soc.0/xt_dev.68/", "xt_demo_otg_en", "OTG"),
	XT_LAN_USB_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_lan_usb_switch", "网卡开关"),
	XT_LAN_3V3_EN("/sys/devices/soc.0/xt_dev.68/", "xt_lan_3v3_en", "网卡开关3v3");


	public static final List<String> pinLines = new ArrayList<String>();

	public final String fullPath;
	public final String pinName;
	public final String title;

	private GpioPinV71(String path, String name, String title) {
		// No separator is inserted, so the scanner entries become ".../scan_se955.71/power_status"
		// and ".../scan_se955.71/start_scan".
		this.fullPath = path + name;
		this.pinName = name;
		this.title = title;
	}

	/**
	 * 读取/d/gpio，缓存其中xt_及scan引脚的状态行
	 */
	public static synchronized void loadGpioLines() {
		// Reset before reading, so a failed or empty read leaves no stale entries and isEnabled
		// falls through to false.
		pinLines.clear();
		String strAll = BusyBox.cat("/d/gpio");
		String split = System.getProperty("line.separator", "\r\n");
		String[] lines = strAll.split(split);
		for (String str : lines) {
			// Keeps non-empty lines that mention "(xt_" or "scan" and contain "lo" or "hi"
			// somewhere, whether or not that text is the state column.
			if (!TextUtils.isEmpty(str)
					&& (str.contains("(xt_") || str.contains("scan"))
					&& (str.contains("lo") || str.contains("hi"))) {
				pinLines.add(str.trim());
			}
		}
		for (String str : pinLines) {
			String message = "update: str-->" + str;
		}
	}

	@Override
	public synchronized void enable(boolean enable) {
		String targetString = null;
		// Three value formats: the scan power file takes "on"/"off", the scan start file takes the
		// reverse of enable, and the rest take "1"/"0" (enable(true) on XT_OUT_5V_EN writes "1").
		if (this == SCAN_POWER_EN) {
			targetString = enable ? "on" : "off";
		} else if (this == SCAN_START) {
			targetString = enable ? "off" : "on";
		} else {
			targetString = enable ? "1" : "0";
		}

		BusyBox.echo(targetString, this.getFullPathName());

	}

	@Override
	public synchronized String getFullPathName() {
		return fullPath;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public synchronized boolean isEnabled() {
		// The class monitor is held besides the instance monitor because loadGpioLines
		// synchronizes on the class, not on any constant.
		synchronized (GpioPinV71.class) {
		for (int i = 0; i < pinLines.size(); i++) {
			String str = pinLines.get(i);
			if (!TextUtils.isEmpty(str)) {
				if (str.contains(pinName)) {
					return str.endsWith("hi") ? true : false;
				} else if (this == SCAN_POWER_EN && str.contains("scan_en") && str.endsWith("hi")) {
					return true;
				}
			}
		}
		}

		// Reached when no cached line matched, including before the first load.
		return false;
	}

}
