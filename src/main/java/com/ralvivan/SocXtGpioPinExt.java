/*
 * Declares the same pins and sysfs paths as SocXtGpioPin and behaves the same way. It keeps its
 * own static gpioLines snapshot and locks on its own class, so refreshing one enum never fills the
 * other's list. Writes go out through BusyBox echo. Three pins read their file directly, and the
 * rest look up their pinName in the snapshot built by refreshGpioLines.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.support.util.BusyBox;

import java.util.ArrayList;
import java.util.List;

public enum SocXtGpioPinExt implements IPin {

	/**
	 * battery output voltage
	 */
	XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en", "电池电压"),
	/**
	 * 5V output voltage
	 */
	XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en", "5V电压"),

	/**
	 * Enable of CPU1 power on
	 */
	XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1", "CPU1上电使能"),
	/**
	 * Red light power on
	 */
	XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight", "红光上电使能"),
	/**
	 * Optical network unit power on (ONU)
	 */
	XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en", "ONU上电使能"),

	/**
	 * Tracking voltage
	 */

	XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en", "寻迹上电使能"),
	XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en", "继电器2切换"),

	XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en", "继电器1切换"),

	XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en", "ID上电使能"),

	XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2", "AD Modem上电使能"),

	XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1", "ID  GPIO1"),


	/** network switch power enable */
	XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch",
			"交换机电源使能"),
	XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2", "CPU2上电使能"),

	SCAN_POWER_EN("/sys/devices/soc/soc:scan_se955/", "power_status", "Scan 3v3 EN"),

	SCAN_START("/sys/devices/soc/soc:scan_se955/", "start_scan",
			"Scan start(手动刷新)"),

	XT_DEMO_OTG_EN("/sys/devices/soc/soc:xt_dev/", "xt_demo_otg_en","OTG"),

	XT_GPIO_90("/sys/devices/soc/soc:xt_dev/", "xt_gpio90", "GPIO90"),
	XT_GPIO_97("/sys/devices/soc/soc:xt_dev/", "xt_gpio97", "GPIO97"),


	XT_LAN_USB_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_lan_usb_switch","网卡开关"),
	XT_LAN_3V3_EN("/sys/devices/soc/soc:xt_dev/", "xt_lan_3v3_en","网卡开关3v3"),

	;

	/**
	 * The list starts empty at class load, so isEnabled answers false for snapshot-based pins
	 * until refreshGpioLines has run.
	 */
	public static final List<String> gpioLines;

	static {
		gpioLines = new ArrayList<String>();
	}

	private SocXtGpioPinExt(String path, String name, String title) {
		// fullPath is the directory plus the file name, while pinName is just the file name, for
		// example xt_gpio97.
		fullPath = path + name;
		pinName = name;
		this.title = title;
	}

	public synchronized static void refreshGpioLines() {
		int i;
		String str, eol;
		String[] arr;

		SocXtGpioPinExt.gpioLines.clear();
		str = BusyBox.cat("/d/gpio");

		// Splits on the platform line separator, or on "\r\n" if that property is absent; blank
		// pieces are skipped below.
		eol = System.getProperty("line.separator", "\r\n");
		arr = str.split(eol);
		for (i = 0; i < arr.length; i++) {
			str = arr[i];
			if (TextUtils.isEmpty(str)) {
				continue;
			}
			if (!(str.contains("(xt_") || str.contains("scan"))) {
				continue;
			}
			// The level test is a substring check for "lo" or "hi" anywhere in the line.
			if (!(str.contains("lo") || str.contains("hi"))) {
				continue;
			}
			SocXtGpioPinExt.gpioLines.add(str.trim());
		}

		for (i = 0; i < SocXtGpioPinExt.gpioLines.size(); i++) {
			str = "update: str-->" + SocXtGpioPinExt.gpioLines.get(i);
		}
	}

	/**
	 * Checks whether the trimmed content of the pin file equals the given value, ignoring case.
	 */
	public final synchronized boolean matchesValue(final String aim) {

		if (TextUtils.isEmpty(aim)) {
			throw new IllegalArgumentException("aim can't be null or blank");
		}

		// The file is read on each call, and trimming lets a value such as "1" followed by a
		// newline equal aim.
		return aim.equalsIgnoreCase(BusyBox.cat(this.getFullPathName())
				.trim());
	}

	@Override
	public synchronized void enable(boolean enable) {
		String value;
		// There are three write pairings: "on"/"off" for SCAN_POWER_EN, "off"/"on" for SCAN_START
		// so that enable(false) writes "on", and "1"/"0" for all others.
		if (SocXtGpioPinExt.SCAN_POWER_EN == this) {
			value = enable ? "on" : "off";
		} else if (this != SocXtGpioPinExt.SCAN_START) {
			value = enable ? "1" : "0";
		} else {
			value = enable ? "off" : "on";
		}
		BusyBox.echo(value, this.getFullPathName());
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
		int i;
		String str;

		// These three read their own file directly and do not depend on the snapshot.
		if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
			return matchesValue("1");
		}

		synchronized (SocXtGpioPinExt.class) {
		for (i = 0; i < SocXtGpioPinExt.gpioLines.size(); i++) {
			str = SocXtGpioPinExt.gpioLines.get(i);
			if (TextUtils.isEmpty(str)) {
				continue;
			}

			// Each line is checked for pinName first, and the first hit returns whether it ends in
			// "hi". For XT_ID_GPIO1, a matching line ending in "lo" makes the result false at
			// once.
			if (str.contains(this.pinName)) {
				return str.endsWith("hi");
			}

			// A "scan_en" line ending in "hi" is a second way for SCAN_POWER_EN to read as on.
			if (this.SCAN_POWER_EN == this && str.contains("scan_en")
					&& str.endsWith("hi")) {
				return true;
			}

		}
		}
		return false;
	}

	public final String fullPath;
	public final String pinName;

	public final String title;

}
