/*
 * Maps each file under /sys/senter_ctrl to a pin whose full path is that directory plus the file
 * name. A pin is switched by echoing "1" or "0" and read back by cat. Nothing is cached, so every
 * isEnabled call reads the file again.
 */
package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.support.util.BusyBox;

public enum SenterCtrlPin implements IPin {

    _5IN1_EN("/sys/senter_ctrl/", "5in1_en", "5in1_en"),
    _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio", "5in1_gpio"),
    _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en", "5in_bat_en"),
    ADSL_5V_EN("/sys/senter_ctrl/", "adsl_5v_en", "adsl_5v_en"),
    ADSL_CL_EN("/sys/senter_ctrl/", "adsl_cl_en", "adsl_cl_en"),
    ADSL_EN("/sys/senter_ctrl/", "adsl_en", "adsl_en"),
    BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en", "back_5v_en"),
    BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1", "back_gpio1"),
    BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2", "back_gpio2"),
    BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en", "bat_back_en"),
    DSL_VBAT_EN("/sys/senter_ctrl/", "dsl_vbat_en", "dsl_vbat_en"),
    GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight", "gpio_redlight"),
    LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en", "lan1_3v3_en"),
    ONU_BAT_EN("/sys/senter_ctrl/", "onu_bat_en", "onu_bat_en"),
    OPT_EN("/sys/senter_ctrl/", "opt_en", "opt_en"),
    SENTER_ADSL_AUDIO_SEL("/sys/senter_ctrl/", "senter_adsl_audio_sel", "senter_adsl_audio_sel"),
    SENTER_GPS_EN("/sys/senter_ctrl/", "senter_gps_en", "senter_gps_en"),
    TRACKER_EN("/sys/senter_ctrl/", "tracker_en", "tracker_en"),
    TRACKER_PWR_EN("/sys/senter_ctrl/", "tracker_pwr_en", "tracker_pwr_en"),
    UART_IC_PWR_EN("/sys/senter_ctrl/", "uart_ic_pwr_en", "uart_ic_pwr_en"),
    UART_SEL1("/sys/senter_ctrl/", "uart_sel1", "uart_sel1"),
    UART_SEL2("/sys/senter_ctrl/", "uart_sel2", "uart_sel2"),
    USB_SEL("/sys/senter_ctrl/", "usb_sel", "usb_sel"),
    USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en", "usb_ss_en"),
    ;

    /**
     * The body is empty, but a call still forces the enum class, and so all its constants, to be
     * initialized. That is all SenterCtrlPinManager.update gets from it.
     */
    public static synchronized void initialize() {
    }

    private SenterCtrlPin(String path, String name, String title) {
        fullPath = path + name;
        this.title = title;
    }

    @Override
    public void enable(boolean enable) {
        // Every constant uses the same pairing: true writes "1" and false writes "0".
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
        // The cat output is compared exactly as returned, with no trimming, ignoring case. Only
        // text equal to "1" counts, and anything else, including "0", gives false.
        return "1".equalsIgnoreCase(BusyBox.cat(this.getFullPathName()));
    }

    public final String fullPath;
    public final String title;

}
