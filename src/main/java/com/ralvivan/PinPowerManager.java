/*
 * Abstract pin manager that fills shared static pin handles and powers groups of them per
 * function. The constructor asks SystemOper for the product and, only for the listed products,
 * fetches every handle through the subclass's getPin. power calls update, enables the
 * battery-output pin when switching on, then toggles the pins for the function's ordinal. The
 * fields are static, so each new instance overwrites them for all users. power relies on them
 * having been filled.
 */
package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;
import com.ralvivan.support.libplatformdiscern.SystemOper;

/**
 * 上电操作，对于需要多个引脚同时操作的，用此类。
 * 
 */
public abstract class PinPowerManager implements IPinManager {

	/** 引脚名称： XT_DSL_VBAT_EN，用于ONU模块上电使能 **/
	public static IPin dslVbatEn;
	public static IPin vbatOutEn; // 电池电压
	public static IPin out5vEn; // 5V电压
	/** 引脚名称： XT_ID_GPIO2 **/
	public static IPin idGpio2;
	public static IPin gpioCpu2; // CPU2上电使能
	/** 引脚名称： XT_ID_GPIO2，用于AD modem上电使能 **/
	public static IPin idGpio2Secondary;
	/** 引脚名称： XT_VBAT_OUT_EN   **/
	public static IPin vbatOutEnSecondary;

	/** 引脚名称： XT_GPIO_SWITCH   **/
	public static IPin gpioSwitch; // 交换机上电使能
	/** USB  Demo的OTG功能专用引脚*/
	public static IPin demoOtgEn; 
	public static IPin lanUsbSwitch;
	
	public static IPin lan3v3En;

	public PinPowerManager() {
		//判断是不是刚才那几款产品，不是就不获取管脚了。
		SystemOper.Product product = SystemOper.getProduct();
		if (product == SystemOper.Product.ST306B
				|| product == SystemOper.Product.ST307
				|| product == SystemOper.Product.ST317
				|| product == SystemOper.Product.ST327
				|| product == SystemOper.Product.ST327A
				|| product == SystemOper.Product.ST327V2
				|| product == SystemOper.Product.ST327V3
				|| product == SystemOper.Product.ST327V4) {
			vbatOutEn = this.getPin(IPinManager.Pin.XT_VBAT_OUT_EN);
			out5vEn = this.getPin(IPinManager.Pin.XT_OUT_5V_EN);
			dslVbatEn= this.getPin(IPinManager.Pin.XT_DSL_VBAT_EN);
			gpioSwitch= this.getPin(IPinManager.Pin.XT_GPIO_SWITCH);
			demoOtgEn = this.getPin(IPinManager.Pin.XT_DEMO_OTG_EN);
			lanUsbSwitch= this.getPin(IPinManager.Pin.XT_LAN_USB_SWITCH);
			lan3v3En = this.getPin(IPinManager.Pin.XT_LAN_3V3_EN);
			gpioCpu2 = this.getPin(IPinManager.Pin.XT_GPIO_CPU2);
			idGpio2 = this.getPin(IPinManager.Pin.XT_ID_GPIO2);
			// These two fields request the same Pin constants as idGpio2 and vbatOutEn, so
			// function 0 drives those same pin identities.
			idGpio2Secondary = this.getPin(IPinManager.Pin.XT_ID_GPIO2);
			vbatOutEnSecondary = this.getPin(IPinManager.Pin.XT_VBAT_OUT_EN);
		}
	}

	@Override
	public void power(Function function, boolean on) {
		update();
		// The battery-output pin is raised before any function pins when switching on; switching
		// off never lowers it here.
		if (on) {
			vbatOutEn.enable(true);
		}

		// 按Function的序号分派
		switch (function.ordinal()) {
		case 0:
			idGpio2Secondary.enable(on);
			// With on false, this lowers the same vbat pin that the on-step raises for every
			// function.
			vbatOutEnSecondary.enable(on);
			out5vEn.enable(on);
			break;
		case 1:
			dslVbatEn.enable(on);
			break;
		case 2:
			out5vEn.enable(on);
			break;
		case 3:
			demoOtgEn.enable(on);
			gpioSwitch.enable(on);
			lanUsbSwitch.enable(on);
			lan3v3En.enable(on);
			break;
		case 4:
			// out5vEn is shared with functions 0 and 2, so switching any of them off cuts 5V for
			// the others too.
			out5vEn.enable(on);
			dslVbatEn.enable(on);
			gpioCpu2.enable(on);
			idGpio2.enable(on);
			break;

		default:
			break;
		}
	}

}
