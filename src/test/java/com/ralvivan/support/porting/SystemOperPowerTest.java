/*
 * Checks that SystemOper's power functions write their pin nodes under the board root and refuse
 * functions that collide. setUp lays out a fresh board and takes the SystemOper instance detected
 * for it. tearDown releases every function hold and clears the cached instance, so the next test
 * starts with nothing powered. Values are read back with TestBoard.read, which trims the node
 * content.
 */
package com.ralvivan.support.porting;

import static com.ralvivan.support.porting.TestBoard.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** ST327V4 (MSM8937): pins under /sys/devices/soc/soc:xt_dev/. */
@RunWith(RobolectricTestRunner.class)
public class SystemOperPowerTest {
    /**
     * Directory of the pin nodes on this board; each assertion appends a node name to it.
     */
    private static final String XT = "/sys/devices/soc/soc:xt_dev/";
    private SystemOper oper;

    @After
    public void tearDown() throws Exception {
        TestBoard.release();
    }

    @Before
    public void setUp() throws Exception {
        // TestBoard.use first clears the cached SystemOper, so getInstance detects the product
        // from the new label.
        TestBoard.use("ST-P008");
        oper = SystemOper.getInstance();
    }

    @Test
    public void modemPowerShowsInNodesAndReadsBack() {
        oper.modemPowerOn();
        assertEquals("1", read(XT + "xt_id_gpio2"));
        assertEquals("0", read(XT + "xt_adsl_en"));
        assertTrue(oper.isModemPowered());
        // While the modem is on, asking what collides with Lookfor returns only Xdsl; after power
        // off, the same query is empty.
        assertEquals(Collections.singleton(SystemOper.Function.Xdsl),
                oper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Lookfor));

        oper.modemPowerOff();
        assertEquals("0", read(XT + "xt_id_gpio2"));
        assertFalse(oper.isModemPowered());
        assertTrue(oper.checkCurrentFunctionsCollisionWith(SystemOper.Function.Lookfor).isEmpty());
    }

    @Test
    public void collidingFunctionIsRefusedWithoutTouchingPins() {
        oper.onuPowerOn(SystemOper.ONUPinType.ONU3Pin);
        assertTrue(oper.isONUPowered());
        try {
            oper.modemPowerOn(); // Xdsl and Onu exclude each other
            fail();
        } catch (IllegalStateException expected) {
        } finally {
            // Checked in finally, so it runs both when the refusal throws and when fail() throws.
            // The ONU pin stays at 1 and the modem reads unpowered, so the refused call changed
            // nothing.
            assertEquals("1", read(XT + "xt_dsl_vbat_en"));
            assertFalse(oper.isModemPowered());
        }
        oper.onuPowerOff(SystemOper.ONUPinType.ONU3Pin);
        assertFalse(oper.isONUPowered());
        assertEquals("0", read(XT + "xt_dsl_vbat_en"));
    }

    @Test
    public void sharedPinsStayUpWhileAnotherFunctionNeedsThem() {
        // The red light, turned on before ponPowerOff, still reads 1 after it, while xt_gpio_cpu1
        // drops to 0. Only redLightOff drops the red light.
        oper.ponPowerOn();
        oper.redLightOn();
        oper.ponPowerOff();
        assertEquals("0", read(XT + "xt_gpio_cpu1"));
        assertEquals("1", read(XT + "xt_gpio_redlight"));
        oper.redLightOff();
        assertEquals("0", read(XT + "xt_gpio_redlight"));
        assertEquals("1", read(XT + "xt_vbat_out_en")); // battery output is never driven low
    }

    @Test
    public void gpsStateIsTheGpsProviders() {
        Context app = RuntimeEnvironment.getApplication();
        // isGPSOpened follows the GPS provider's enabled state, set here on Robolectric's
        // LocationManager shadow.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(oper.isGPSOpened(app));
    }

    @Test
    public void otherFunctionsDriveTheirPins() {
        // Each on call is checked at the pin it drives. fsmPowerOn and fsmPowerOff have no node
        // assertion here and only need to run without throwing.
        oper.RouterPowerOn();
        oper.gpioCpu2On();
        assertEquals("1", read(XT + "xt_out_5v_en"));
        assertEquals("1", read(XT + "xt_gpio_cpu2"));
        oper.RouterPowerOff();
        oper.gpioCpu2Off();
        assertEquals("0", read(XT + "xt_gpio_cpu2"));

        oper.dmmPowerOn();
        assertEquals("1", read(XT + "xt_adsl_en"));
        oper.dmmPowerOff();
        assertEquals("0", read(XT + "xt_adsl_en"));
        oper.fsmPowerOn();
        oper.fsmPowerOff();
        oper.lookforOn();
        assertEquals("1", read(XT + "xt_tracker_power_en"));
        oper.lookforOff();
        oper.cableTesterOn();
        assertEquals("1", read(XT + "xt_gpio_cpu1"));
        oper.cableTesterOff();
        assertEquals("0", read(XT + "xt_gpio_cpu1"));
    }

    @Test
    public void dmmOffOnSt327V5DropsThePinsItSharesWithTdr() throws Exception {
        // Switching the label mid-test goes through TestBoard.use, which clears the cached
        // instance, so getInstance detects the new board, whose pins sit under /sys/senter_ctrl.
        TestBoard.use("st-p009-r2");
        oper = SystemOper.getInstance();
        oper.dmmPowerOn();
        assertEquals("1", read("/sys/senter_ctrl/5in1_en"));
        oper.dmmPowerOff();
        assertEquals("0", read("/sys/senter_ctrl/5in1_en"));
        // Turning dmm off also leaves tracker_en at 0, not only 5in1_en.
        assertEquals("0", read("/sys/senter_ctrl/tracker_en"));
    }
}
