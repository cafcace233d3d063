/*
 * Runs one screen-level path of SpeedTestOpenApi end to end on an ST-P008 board: set up the
 * manager, connect the module, update the agency and shut down, checking each step by the next
 * UiEvents line. An Ethernet daemon stub and a module peer take the card and module traffic, with
 * the TCP host set to loopback. The ONU is powered first so that InitSpeedManager is seen to
 * refuse while it is on. The later calls must run in order because each one checks the event the
 * previous one produced. The finally block stops the stub and releases the board whatever the
 * outcome.
 */
package com.ralvivan.support.openapi;

import static com.ralvivan.speedtestsdk.oldmanagers.OldManagersTest.XT;
import static com.ralvivan.support.porting.TestBoard.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketServer;
import com.ralvivan.speedtestsdk.oldmanagers.BaseManager;
import com.ralvivan.speedtestsdk.oldmanagers.OldManagersTest;
import com.ralvivan.speedtestsdk.oldmanagers.UiEvents;
import com.ralvivan.speedtestsdk.standin.ModulePeer;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.EthernetDaemonStub;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.porting.TestBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's screens' calls reach the gigabit module's manager and come back through UICallback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class SpeedTestOpenApiTest {

    @Test(timeout = 60000)
    public void screensStartUpdateAndPowerOffTheModule() throws Exception {
        TestBoard.use("ST-P008");
        EthernetDaemonStub daemon = new EthernetDaemonStub(null, new InnerPPPoEAccount("bob", "pw1"));
        // Set before the manager starts, so the module traffic goes to loopback.
        TcpSocketServer.host = "127.0.0.1";
        UiEvents ui = new UiEvents();
        ModulePeer.Module module = new ModulePeer.Module(3);
        try {
            SystemOper.getInstance().onuPowerOn(SystemOper.ONUPinType.ONU3Pin);
            try {
                SpeedTestOpenApi.InitSpeedManager();
                fail();
            } catch (IllegalStateException busy) {
                // The message is compared character for character with the text the API puts in
                // the exception.
                assertEquals("ONU正在使用，请先关闭ONU", busy.getMessage());
            }
            // Once the ONU is powered off, the same InitSpeedManager call succeeds.
            SystemOper.getInstance().onuPowerOff(SystemOper.ONUPinType.ONU3Pin);
            SpeedTestOpenApi.InitSpeedManager();
            SpeedTestOpenApi.initSpeedModule(ui);
            OldManagersTest.moduleConnects(module);
            assertEquals("property 310000 2.6 02:00:0a:00:00:01", ui.next());

            SpeedTestOpenApi.updateAgency();
            assertEquals("report 17 升级成功", ui.next());
            // After the update the module holds the same MEID as the IMEI that the API reports.
            assertEquals(SpeedTestOpenApi.getIMEI(), module.meid);

            SpeedTestOpenApi.destroySpeedModule();
            assertEquals("powerOff", ui.next());
            assertTrue(module.poweredOff);
            // The 5V output line reads 0 after the module is destroyed.
            assertEquals("0", read(XT + "xt_out_5v_en"));
            SpeedTestOpenApi.destroySpeedManager();
            // destroySpeedManager leaves the static BaseManager instance null.
            assertNull(BaseManager.mBaseManager);
        } finally {
            daemon.stop();
            TestBoard.release();
        }
    }
}
