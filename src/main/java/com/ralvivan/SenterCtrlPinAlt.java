/*
 * Gives a second set of /sys/senter_ctrl files the same pin behaviour: writes echo "1" or "0" into
 * the file, and reads cat it again on each call, with no shared state. Several files, such as
 * 5in1_gpio and usb_sel, also appear in SenterCtrlPin.
 */
package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.support.util.BusyBox;

public enum SenterCtrlPinAlt implements IPin {

    _3V3_EN("/sys/senter_ctrl/", "3v3_en", "3v3_en"),
    _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio", "5in1_gpio"),
    _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en", "5in_bat_en"),
    BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en", "back_5v_en"),
    BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1", "back_gpio1"),
    BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2", "back_gpio2"),
    BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en", "bat_back_en"),
    DEMO_OTG_EN("/sys/senter_ctrl/", "demo_otg_en", "demo_otg_en"),
    GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight", "gpio_redlight"),
    LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en", "lan1_3v3_en"),
    LAN1_SW("/sys/senter_ctrl/", "lan1_sw", "lan1_sw"),
    OPT_EN("/sys/senter_ctrl/", "opt_en", "opt_en"),
    UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en", "uart4_3v3_en"),
    USB_SEL("/sys/senter_ctrl/", "usb_sel", "usb_sel"),
    USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en", "usb_ss_en"),
    USW_PD("/sys/senter_ctrl/", "usw_pd", "usw_pd"),
    USW_SEL("/sys/senter_ctrl/", "usw_sel", "usw_sel"),
    WIFI_PWR_EN("/sys/senter_ctrl/", "wifi_pwr_en", "wifi_pwr_en"),
    ;

    /**
     * Empty; calling it only forces this enum class to be initialized.
     */
    public static synchronized void initialize() {
    }

    private SenterCtrlPinAlt(String path, String name, String title) {
        fullPath = path + name;
        this.title = title;
    }

    @Override
    public void enable(boolean enable) {
        // True becomes "1" and false becomes "0" for every constant.
        BusyBox.echo(enable ? "1" : "0", this.getFullPathName());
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
    public boolean isEnabled() {
        // True only when the untrimmed cat output equals "1", ignoring case; any other text gives
        // false.
        return "1".equalsIgnoreCase(BusyBox.cat(this.getFullPathName()));
    }

    public final String fullPath;
    public final String title;

}
