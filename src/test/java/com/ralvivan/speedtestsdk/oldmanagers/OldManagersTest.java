/*
 * Drives three managers end to end against a ModulePeer.Module: a TCP module, a serial module, and
 * a box reached through its AP. Each test goes through init, network setup, speed test, stop, and
 * power-off. UiEvents turns every UI callback into a line that is compared in order.
 * TestBoard.read and node check the board files the managers switch. setUp picks the board and
 * starts an EthernetDaemonStub holding the PPPoE account bob/pw1, which decides which password a
 * test sees accepted.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import static com.ralvivan.support.porting.TestBoard.node;
import static com.ralvivan.support.porting.TestBoard.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketServer;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.standin.ModulePeer;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.EthernetDaemonStub;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.porting.TestBoard;
import com.ralvivan.support.standin.SerialLine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The old managers against the module stand-in, on ST327V4 (module power: xt_out_5v_en). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class OldManagersTest {
    /**
     * sysfs directory of the module power switches; the tests read "1" there after init and "0"
     * after destroySpeedModule.
     */
    public static final String XT = "/sys/devices/soc/soc:xt_dev/";
    private final UiEvents ui = new UiEvents();
    /**
     * Records what the managers send it, such as networkMode, sleepTime, meid and poweredOff, so
     * the tests can check the effects on the module side.
     */
    private final ModulePeer.Module module = new ModulePeer.Module(3);
    /**
     * Created fresh for each test and stopped in tearDown before the board is released.
     */
    private EthernetDaemonStub daemon;

    @Before
    public void setUp() throws Exception {
        TestBoard.use("ST-P008");
        daemon = new EthernetDaemonStub(null, new InnerPPPoEAccount("bob", "pw1"));
        // Points TcpSocketServer at the loopback address, which is where moduleConnects dials.
        TcpSocketServer.host = "127.0.0.1";
    }

    @After
    public void tearDown() throws Exception {
        daemon.stop();
        TestBoard.release();
    }

    /**
     * Wraps the raw order text in a config bean; startSpeedTest receives it unchanged.
     */
    public static SpeedTestOpenApi.NetSpeedTestConfigBean order(String text) {
        SpeedTestOpenApi.NetSpeedTestConfigBean order = new SpeedTestOpenApi.NetSpeedTestConfigBean();
        order.speedTestOrder = text;
        return order;
    }

    /** The powered module connects in to the PDA's server once it listens. */
    public static ModulePeer moduleConnects(ModulePeer.Module module) throws Exception {
        // The server starts listening only some time after initSpeedModule, so refused connections
        // are retried. Attempts 0 to 151 run with 100 ms pauses, about 15 s in all, and then the
        // last IOException is rethrown. Once connected, the peer is started before the property
        // frame is sent, so that replies are read.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket("127.0.0.1", 15566);
                ModulePeer peer = new ModulePeer(s.getInputStream(), s.getOutputStream(), module);
                peer.start();
                peer.send(module.propertyFrame());
                return peer;
            } catch (IOException e) {
                if (i > 150) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test(timeout = 60000)
    public void tcpModuleIsSetTestedUpdatedAndPoweredOff() throws Exception {
        BaseManager manager = BananaM2plusSpeedTestManager.getInstance();
        manager.initSpeedModule(ui);
        moduleConnects(module);
        // The property frame yields region 310000, version 2.6 and the MAC, in the "property
        // region version mac" format of UiEvents.
        assertEquals("property 310000 2.6 02:00:0a:00:00:01", ui.next());
        assertEquals("1", read(XT + "xt_out_5v_en"));
        assertEquals("192.168.2.2", StNetMnger.getNCardProp().getIP());

        // "wrong" does not match the daemon's account bob/pw1, so report type 115 comes back
        // instead of the 114 that the later network settings get.
        manager.setNetWork(new PPPoeBean("bob", "wrong"));
        assertEquals("report 115 用户名密码错误", ui.next());
        manager.setNetWork(new StaticIpBean("10.0.0.9", "10.0.0.1", "255.255.255.0", "10.0.0.1"));
        assertEquals("report 114 null", ui.next());
        manager.setNetWork(new DHCPBean());
        assertEquals("report 114 null", ui.next());
        // After the DHCP setting, the module holds the network mode string "0xC2" that the manager
        // sent.
        assertEquals("0xC2", module.networkMode);

        manager.startSpeedTest(order("{\"rate\":50}"));
        String result = ui.next();
        // With rate 50, the module's down speed of "100" gives isCompliance "1". The serial test's
        // rate of 500 gives "0" instead.
        assertTrue(result, result.startsWith("result 1 ") && result.contains("\"downAvgSpeed\":\"100\",\"isCompliance\":\"1\""));
        manager.stopSpeedTest();
        assertTrue(ui.next().matches("result 168 .*stop.*"));
        manager.updateAgency();
        assertEquals("report 17 升级成功", ui.next());
        manager.transparentTransfer(new JSONObject().put("cmd", "uptime"));
        assertEquals("report 116 {\"cmd\":\"uptime\"}", ui.next());

        // Power-off has several effects: the module gets the command, the UI gets powerOff, the
        // power node drops to "0", and the eth0 node is removed.
        manager.destroySpeedModule(0);
        assertTrue(module.poweredOff);
        assertEquals("powerOff", ui.next());
        assertEquals("0", read(XT + "xt_out_5v_en"));
        assertFalse(node("/sys/class/net/eth0").exists());
        // The second destroy runs on its own thread, bounded by get(5 s). If it blocks, the test
        // fails with a TimeoutException instead of hanging until the 60 s limit.
        FutureTask<Boolean> again = new FutureTask<>(() -> manager.destroySpeedModule(0));
        new Thread(again).start();
        assertFalse(again.get(5, TimeUnit.SECONDS));// a second destroy has no power-up to wait for
        manager.destroySpeedManager(null);
    }

    @Test(timeout = 60000)
    public void serialModuleIsSetTestedAndPoweredOff() throws Exception {
        // This peer has no streams. Bytes arriving on the serial line are passed to peer.take, and
        // the test writes module frames back with line.send.
        ModulePeer peer = new ModulePeer(null, null, module);
        try (SerialLine line = new SerialLine(node("/dev/ttyHSL1").getPath(), peer::take)) {
            BaseManager manager = BananaM2plusONUSpeedTestManager.getInstance();
            manager.initSpeedModule(ui);
            // ui.next(1) waits one second at a time, so the property frame is sent again each
            // second until one produces an event.
            String property;
            while ((property = ui.next(1)) == null) line.send(module.propertyFrame()); // until the port is open
            assertEquals("property 310000 2.6 02:00:0a:00:00:01", property);
            assertEquals("1", read(XT + "xt_out_5v_en"));
            // The serial manager also raises xt_gpio_cpu2, which is lowered again at power-off.
            assertEquals("1", read(XT + "xt_gpio_cpu2"));

            // The password matches the daemon's account, so PPPoE succeeds with report 114.
            manager.setNetWork(new PPPoeBean("bob", "pw1"));
            assertEquals("report 114 null", ui.next());
            manager.startSpeedTest(order("{\"rate\":500}"));
            assertTrue(ui.next().matches("result 1 .*\"isCompliance\":\"0\".*"));
            manager.stopSpeedTest();
            assertTrue(ui.next().matches("result 168 .*stop.*"));
            manager.transparentTransfer(new JSONObject().put("cmd", "ls"));
            assertEquals("report 116 {\"cmd\":\"ls\"}", ui.next());

            manager.destroySpeedModule(0);
            assertTrue(module.poweredOff);
            assertEquals("powerOff", ui.next());
            assertEquals("0", read(XT + "xt_out_5v_en"));
            assertEquals("0", read(XT + "xt_gpio_cpu2"));
            manager.destroySpeedManager(null);
        }
    }

    @Test(timeout = 60000)
    public void boxOverItsApIsSetAndTested() throws Exception {
        // The box listens as a server here and the manager connects to it, the reverse of the TCP
        // test.
        ModulePeer.Module box = new ModulePeer.Module(5);
        // Makes the manager reach the box at loopback. The property is cleared in finally so later
        // tests don't see it.
        System.setProperty("speedtestsdk.box.host", "127.0.0.1");
        // Backlog 1 on loopback only. The 10 s accept timeout makes the test fail rather than wait
        // forever if the manager never connects.
        try (ServerSocket boxPort = new ServerSocket(15566, 1, InetAddress.getLoopbackAddress())) {
            boxPort.setSoTimeout(10000);
            BaseManager manager = M2pBoxSpeedTestManager.getInstance();
            // accept comes after getInstance and before initSpeedModule, because obtaining the
            // manager is what opens the link.
            Socket s = boxPort.accept();
            ModulePeer peer = new ModulePeer(s.getInputStream(), s.getOutputStream(), box);
            peer.start();
            manager.initSpeedModule(ui);
            peer.send(box.propertyFrame());
            assertEquals("property 310000 2.6 02:00:0a:00:00:01", ui.next());

            // Report type 43 with "1" confirms the setting, and the box records the 5.
            manager.setSleepTime(5);
            assertEquals("report 43 1", ui.next());
            assertEquals(5, box.sleepTime);
            manager.updateAgency("A100001234");
            assertEquals("report 17 升级成功", ui.next());
            assertEquals("A100001234", box.meid);
            // Scanning and AP state arrive through reportState with types 177 and 179. The state
            // reads ApDisConnected before the AP connect and ApConnected after it.
            manager.scanRemoteApSignal(ui);
            assertEquals("state 177 {\"aps\":[\"senter-ap\"]}", ui.next());
            manager.getRemoteApConnectState(ui);
            assertEquals("state 179 ApDisConnected", ui.next());
            manager.setNetWork(new ApConnectBean("senter-ap", "pw", "WPA", "2.4G", "", "6"), ui);
            assertEquals("state 114 null", ui.next());
            manager.getRemoteApConnectState(ui);
            assertEquals("state 179 ApConnected", ui.next());
            manager.setNetWork(new DHCPBean());
            assertEquals("report 114 null", ui.next());
            manager.startSpeedTest(order("speed"));
            assertTrue(ui.next().startsWith("result 1 "));

            manager.destroySpeedModule(0);
            // poweredOff is set on the peer's thread, so the test waits up to 50 × 100 ms = 5 s
            // for it.
            for (int i = 0; i < 50 && !box.poweredOff; i++) Thread.sleep(100);
            assertTrue(box.poweredOff);
            M2pBoxSpeedTestManager.getInstance();// a new manager closes the link of the one before
            // The peer's thread ends once its link is closed, so it must be dead within 5 s.
            peer.join(5000);
            assertFalse(peer.isAlive());
            manager.destroySpeedManager(null);
        } finally {
            System.clearProperty("speedtestsdk.box.host");
        }
    }
}
