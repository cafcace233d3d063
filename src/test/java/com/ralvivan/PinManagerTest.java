/*
 * Robolectric tests of the pin managers and GPIO pin enums on the board chosen by TestBoard.use,
 * checking each result by reading the sysfs nodes back.
 */
package com.ralvivan;

import static com.ralvivan.support.porting.TestBoard.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.libgpio.IPinManager;
import com.ralvivan.support.porting.TestBoard;
import com.ralvivan.support.util.BusyBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {
    private static final String XT = "/sys/devices/soc/soc:xt_dev/";

    @After
    public void tearDown() throws Exception {
        // Releases the chosen board after each test so one test's board does not carry into the
        // next.
        TestBoard.release();
    }

    @Test
    public void managerPowersPinGroup() throws Exception {
        // Powering the Lan group on this board sets three enable nodes to 1.
        TestBoard.use("ST-P008");
        new SocXtPinManager().power(IPinManager.Function.Lan, true);
        assertEquals("1", read(XT + "xt_lan_3v3_en"));
        assertEquals("1", read(XT + "xt_gpio_switch"));
        assertEquals("1", read(XT + "xt_vbat_out_en"));

        // The other board uses a different sysfs directory, and powering Onu off writes 0 there.
        TestBoard.use("ST-P006");
        new LegacySocXtPinManager().power(IPinManager.Function.Onu, false);
        assertEquals("0", read("/sys/devices/soc.0/xt_dev.72/xt_dsl_vbat_en"));
    }

    @Test
    public void pinSetsEnableAndReadBack() throws Exception {
        TestBoard.use("ST-P008");
        // Writes a /d/gpio listing and re-reads it, so isEnabled follows the hi or lo level shown
        // for each named line.
        BusyBox.echo(" 33: (xt_gpio_cpu2        ) out hi\n 34: (xt_out_5v_en       ) out lo\n", "/d/gpio");
        SocXtGpioPin.refreshGpioLines();
        assertTrue(SocXtGpioPin.XT_GPIO_CPU2.isEnabled());
        assertFalse(SocXtGpioPin.XT_OUT_5V_EN.isEnabled());

        SocXtGpioPin.SCAN_START.enable(true); // inverted
        assertEquals("off", read("/sys/devices/soc/soc:scan_se955/start_scan"));
        // Unlike SCAN_START, this pin writes on when enabled.
        SocXtGpioPin.SCAN_POWER_EN.enable(true);
        assertEquals("on", read("/sys/devices/soc/soc:scan_se955/power_status"));

        SocXtGpioPin.XT_DSL_VBAT_EN.enable(true); // read from its own node
        assertTrue(SocXtGpioPin.XT_DSL_VBAT_EN.isEnabled());

        SenterCtrlPin.OPT_EN.enable(true);
        assertTrue(SenterCtrlPin.OPT_EN.isEnabled());
        SenterCtrlPin.OPT_EN.enable(false);
        assertFalse(SenterCtrlPin.OPT_EN.isEnabled());
    }
}
