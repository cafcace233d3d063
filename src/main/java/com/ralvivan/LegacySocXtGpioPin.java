/*
 * Exposes sysfs control files under the xt_dev and scan_se955 device directories as pins that are
 * switched by echoing a value and queried through BusyBox cat. All but three pins judge their
 * state from gpioLines, a shared snapshot of /d/gpio that refreshGpioLines rebuilds. That refresh
 * therefore has to run before isEnabled gives current answers for them.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.support.util.BusyBox;

import java.util.ArrayList;
import java.util.List;

public enum LegacySocXtGpioPin implements IPin {

	/**
	 * battery output voltage
	 */
	XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_vbat_out_en", "电池电压"),
	/**
	 * 5V output voltage
	 */
	XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_out_5v_en", "5V电压"),

	/**
	 * Enable of CPU1 power on
	 */
	XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu1", "CPU1上电使能"),
	/**
	 * Red light power on
	 */
	XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_redlight", "红光上电使能"),
	/**
	 * Optical network unit power on (ONU)
	 */
	XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_dsl_vbat_en", "ONU上电使能"),

	/**
	 * Tracking voltage
	 */

	XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_power_en", "寻迹上电使能"),
	XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_en", "继电器2切换"),

	XT_ADSL_EN("/sys/devices/soc.0/xt_dev.72/", "xt_adsl_en", "继电器1切换"),

	XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_id_5v_en", "ID上电使能"),

	XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio2", "AD Modem上电使能"),

	XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio1", "ID  GPIO1"),


	/** network switch power enable */
	XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_switch",
			"交换机电源使能"),
	XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu2", "CPU2上电使能"),

	SCAN_POWER_EN("/sys/devices/soc.0/scan_se955.71/", "power_status", "Scan 3v3 EN"),

	SCAN_START("/sys/devices/soc.0/scan_se955.71/", "start_scan",
			"Scan start(手动刷新)"),

	XT_DEMO_OTG_EN("/sys/devices/soc.0/xt_dev.72/", "xt_demo_otg_en","OTG"),


	XT_LAN_USB_SWITCH("/sys/devices/soc.0/xt_dev.72/", "xt_lan_usb_switch","网卡开关"),
	XT_LAN_3V3_EN("/sys/devices/soc.0/xt_dev.72/", "xt_lan_3v3_en","网卡开关3v3"),

	;

	/**
	 * Holds the trimmed /d/gpio lines that name "(xt_" or "scan" and also contain "lo" or "hi".
	 * Every constant shares it, and it is rebuilt and scanned here under the class lock.
	 */
	public static final List<String> gpioLines;

	static {
		gpioLines = new ArrayList<String>();
	}

	private LegacySocXtGpioPin(String path, String name, String title) {
		// XT_VBAT_OUT_EN, for example, gets /sys/devices/soc.0/xt_dev.72/xt_vbat_out_en, while
		// pinName keeps only the file name for matching gpioLines.
		fullPath = path + name;
		pinName = name;
		this.title = title;
	}

	public synchronized static void refreshGpioLines() {
		int i;
		String str, eol;
		String[] arr;

		// The list is cleared first so stale lines never survive a refresh. Holding the class lock
		// keeps isEnabled from scanning a half-built list.
		LegacySocXtGpioPin.gpioLines.clear();
		str = BusyBox.cat("/d/gpio");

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
			// A line that contains "(xt_gpio_cpu1" and ends in "hi" passes both tests and is
			// stored trimmed.
			if (!(str.contains("lo") || str.contains("hi"))) {
				continue;
			}
			LegacySocXtGpioPin.gpioLines.add(str.trim());
		}

		for (i = 0; i < LegacySocXtGpioPin.gpioLines.size(); i++) {
			str = "update: str-->" + LegacySocXtGpioPin.gpioLines.get(i);
		}
	}

	/**
	 * Checks whether the trimmed content of the pin file equals the given value, ignoring case.
	 */
	public final synchronized boolean matchesValue(final String aim) {

		if (TextUtils.isEmpty(aim)) {
			throw new IllegalArgumentException("aim can't be null or blank");
		}

		return aim.equalsIgnoreCase(BusyBox.cat(this.getFullPathName())
				.trim());
	}

	@Override
	public synchronized void enable(boolean enable) {
		String value;
		// SCAN_POWER_EN writes "on" or "off". SCAN_START gets the reverse pairing, so enable(true)
		// writes "off". Every other pin writes "1" or "0".
		if (LegacySocXtGpioPin.SCAN_POWER_EN == this) {
			value = enable ? "on" : "off";
		} else if (this != LegacySocXtGpioPin.SCAN_START) {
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

		// These three read their own file for "1", so they work even if gpioLines was never
		// refreshed.
		if (XT_DSL_VBAT_EN == this || XT_TRACKER_POWER_EN == this
				|| XT_TRACKER_EN == this) {
			return matchesValue("1");
		}

		synchronized (LegacySocXtGpioPin.class) {
		for (i = 0; i < LegacySocXtGpioPin.gpioLines.size(); i++) {
			str = LegacySocXtGpioPin.gpioLines.get(i);
			if (TextUtils.isEmpty(str)) {
				continue;
			}

			// The first line containing pinName decides the answer by whether it ends in "hi". An
			// empty or unrefreshed list falls through to false.
			if (str.contains(this.pinName)) {
				return str.endsWith("hi");
			}

			if (LegacySocXtGpioPin.SCAN_POWER_EN == this && str.contains("scan_en")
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
