package com.ralvivan.libgpio;

/**
 * A board's pin set: the pins by their common names, and the functions powered through groups of
 * them (see PinPowerManager.power).
 */
public interface IPinManager {

    /**
     * Names shared by the pin enums; getPin looks the board's pin up by name.
     */
    enum Pin {
        XT_VBAT_OUT_EN, XT_OUT_5V_EN, XT_DSL_VBAT_EN, XT_GPIO_SWITCH, XT_DEMO_OTG_EN,
        XT_LAN_USB_SWITCH, XT_LAN_3V3_EN, XT_GPIO_CPU2, XT_ID_GPIO2
    }

    /**
     * Dispatched by ordinal: 0 AD modem, 1 ONU, 2 5V output, 3 network card and switch, 4 CPU2.
     */
    enum Function {
        Modem, Onu, Out5V, Lan, Cpu2
    }

    IPin getPin(Pin pin);

    void update();

    IPin[] values();

    void power(Function function, boolean on);
}
