/*
 * Powers on the router, the second CPU line, the ONU on its 2-pin line and the network card on an
 * ST-P008 board. It then runs the three StPowerMnger shutdowns and checks that the sysfs lines
 * read back 0 and that the ONU and the card report off. The daemon stub serves the card requests
 * and is stopped in finally. The board is released in tearDown even when the test fails.
 */
package com.ralvivan.support.openapi;

import static com.ralvivan.support.porting.TestBoard.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvivan.support.netmanage.NCardManager;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.EthernetDaemonStub;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.porting.TestBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class StPowerMngerTest {
    /**
     * The board's GPIO lines are files under this sysfs directory, read back with TestBoard.read.
     */
    private static final String XT = "/sys/devices/soc/soc:xt_dev/";

    @After
    public void tearDown() throws Exception {
        TestBoard.release();
    }

    @Test
    public void shutdownsCutSpeedModuleOnuAndCard() throws Exception {
        TestBoard.use("ST-P008");
        EthernetDaemonStub daemon = new EthernetDaemonStub(null, new InnerPPPoEAccount("u", "p"));
        try {
            SystemOper oper = SystemOper.getInstance();
            oper.RouterPowerOn();
            oper.gpioCpu2On();
            oper.onuPowerOn(SystemOper.ONUPinType.ONU2Pin);
            NCardManager.NCardEnable();

            // All three shutdowns run before any check, so the assertions show their combined
            // effect, not which call turned off which line.
            StPowerMnger.speedTestFuncPowerShutdown();
            StPowerMnger.onuFuncPowerShutdown();
            StPowerMnger.netcardFuncPowerShutdown();

            assertEquals("0", read(XT + "xt_gpio_cpu2"));
            assertEquals("0", read(XT + "xt_out_5v_en"));
            assertEquals("0", read(XT + "xt_dsl_vbat_en"));
            assertFalse(oper.isONUPowered());
            assertFalse(StNetMnger.getNCardState());
        } finally {
            daemon.stop();
        }
    }
}
