/*
 * Covers the super-module managers that SuperManagerFactory builds for each ProcessEnum, talking
 * over BoxLink to a BoxPeer whose property, access points, network and files the tests set up.
 * init builds a manager, runs initModule and waits for the power-on frame. Each test then drives
 * one or more sub-managers: speed test, module network settings, network-layer tools, packet
 * capture and file browsing, or the dial test. It checks the reports in got and the frames the box
 * received. The last case uses a power object that cuts the link, and checks the failure state
 * each manager reports.
 */
package com.ralvivan.speedtestsdk.newManagers;

import static com.ralvivan.speedtestsdk.newManagers.BoxLink.next;
import static com.ralvivan.speedtestsdk.newManagers.BoxLink.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerFactory;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerST113;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerST116;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperMSpeedManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SpeedManager116;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperDumpManager;
import com.ralvivan.speedtestsdk.powers.IPower;
import com.ralvivan.speedtestsdk.standin.BoxPeer;
import com.ralvivan.support.openapi.GigaMFileOperationApi;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst.ProcessEnum;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class SuperManagerTest {
    /**
     * Reports from the module, speed and net callbacks all land in this one queue, as Integers or
     * Strings, so each assertion takes the next report in arrival order.
     */
    private final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private BoxPeer box;

    private final SuperModuleOpenApi.ModuleInitUiCallback module = new SuperModuleOpenApi.ModuleInitUiCallback() {
        public void reportState(int state, String msg) { got.add(state); }
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty p) { got.add(p.getSpeedModuleSoftVersion() + " " + p.getRegion()); }
        public void powerOffReport() { got.add("off"); }
    };
    private final SpeedTestOpenApi.UICallback speed = new SpeedTestOpenApi.UICallback() {
        public void ReportTest(int type, String msg) { got.add(type + " " + msg); }
        public void speedTestResultReport(int type, SpeedTestOpenApi.SpeedTestResult r) { got.add(type + " " + r.speedResult); }
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty p) { }
        public void powerOffReport() { }
    };
    private final SuperModuleNetSetOpenApi.NetResultInfoUiCallback net = (state, msg) -> got.add(state + " " + msg);

    @Before
    public void setUp() throws Exception {
        box = BoxLink.open();
        // speedModulePropertyReport must echo these as "V2.1 320000" after init.
        box.property.put("regionNo", "320000").put("ver", "V2.1").put("apSsid", "GigaM").put("apPassword", "12345678");
        // Two remote access points, listed by the scan; office with its password is the one
        // connected to later.
        box.remoteAps.put("home", "secret").put("office", "pass");
    }

    @After
    public void tearDown() {
        BoxLink.close();
    }

    private SuperManagerFactory.ISuperManager init(ProcessEnum plant) throws Exception {
        // nestParam is true only for the two Banan113 plants and false for every other plant, so
        // the peer's expectation follows the plant under test.
        box.nestParam = plant == ProcessEnum.Banan113BTProgress || plant == ProcessEnum.Banan113BTONUProgress;
        SuperManagerFactory.ISuperManager manager = SuperManagerFactory.initSuperManager(plant, module);
        manager.initModule();
        // initModule must send a 0xa1 frame with byte 9 equal to 0x01; power-off later sends 0xa1
        // with 0x02.
        assertEquals(0x01, sent(box, 0xa1)[9]);
        return manager;
    }

    @Test(timeout = 60000)
    public void eachBoxPlantStartsTheModuleReportsItAndPowersItOff() throws Exception {
        // The four box plants share the same start, report and power-off sequence. Each round
        // waits for the power-off frame, so the next init starts with the box off.
        for (ProcessEnum plant : Arrays.asList(ProcessEnum.Banana116, ProcessEnum.BananaCherry, ProcessEnum.Banan113BTProgress, ProcessEnum.Banan113BTONUProgress)) {
            SuperManagerFactory.ISuperManager manager = init(plant);
            assertEquals("V2.1 320000", next(got));
            // The 0xc1 frame must carry a time of exactly 14 digits; (?s) lets .* cross line
            // breaks.
            assertTrue(new String(sent(box, 0xc1), StandardCharsets.UTF_8).matches("(?s).*\"time\":\"\\d{14}\".*"));
            manager.destroySpeedModule();
            assertEquals("off", next(got));
            assertEquals(0x02, sent(box, 0xa1)[9]);
        }
        // The static regionNo is set before the SpeedProcess plant is built. No property report is
        // taken from got for this plant, so the next report must already be the stop's 168.
        SpeedManager116.regionNo = -1;
        SuperManagerFactory.ISuperManager manager = init(ProcessEnum.SpeedProcess);
        assertNotNull(sent(box, 0xc1));
        assertTrue(manager.getSuperMSpeedManager(speed).stopSpeedTest());
        // ReportTest queues "type msg", so the stop is checked only by its 168 prefix.
        assertTrue(((String) next(got)).startsWith("168 "));
        assertTrue(manager.destroySpeedModule());
        manager.destroySpeedModule(module);
        assertEquals("off", next(got));
    }

    @Test(timeout = 60000)
    public void speedTestSetsTheNetworkRunsStopsAndUpdates() throws Exception {
        SuperManagerFactory.ISuperManager manager = init(ProcessEnum.Banana116);
        // Discards the property report that follows init.
        next(got);
        ISuperMSpeedManager speedTest = manager.getSuperMSpeedManager(speed);
        assertTrue(speedTest.setNetWork(new StaticIpBean("10.0.0.9", "10.0.0.1", "255.255.255.0", "10.0.0.1")));
        // A successful static-IP setting reports 114 with a null message, and the box stores the
        // address under staticIp.
        assertEquals("114 null", next(got));
        assertEquals("10.0.0.9", box.network.getString("staticIp"));
        // With the box's line rate at 200, the final result must report downAvgSpeed 176.
        box.lineRateMbps = 200;
        SpeedTestOpenApi.NetSpeedTestConfigBean order = new SpeedTestOpenApi.NetSpeedTestConfigBean();
        order.speedTestOrder = "{\"url\":\"http://speed.test\"}";
        speedTest.startSpeedTest(order);
        // The first report has type 0, one more report is skipped, and the third must be the
        // type-1 result.
        assertTrue(((String) next(got)).startsWith("0 "));
        next(got);
        String last = (String) next(got);
        assertTrue(last, last.startsWith("1 ") && last.contains("\"downAvgSpeed\":\"176\""));
        assertTrue(speedTest.stopSpeedTest());
        assertTrue(((String) next(got)).startsWith("168 "));
        // The box's updateState 3 must come back as report "17 3".
        box.updateState = 3;
        speedTest.updateAgency();
        assertEquals("17 3", next(got));
        box.time = null;
        speedTest.sendCurrentTime();
        assertNotNull(sent(box, 0xc1));
        speedTest.sendMeid();
        assertFalse(speedTest.transparentTransfer(new JSONObject()));
        assertFalse(speedTest.setNetWork(new ApConnectBean("home", "secret", "WPA", "2.4G", "", "1")));
        assertEquals("115 参数配置有误", next(got));// the speed manager sends no AP settings
    }

    @Test(timeout = 60000)
    public void moduleNetworkSetSwitchesApScansConnectsAndReports() throws Exception {
        SuperManagerFactory.ISuperManager manager = init(ProcessEnum.Banana116);
        next(got);
        ISuperModuleNetworkSetManager netSet = manager.getSuperModuleNetworkSetManager();
        // Opening and closing the AP are checked only by their return values. The scan instead
        // reports one callback per access point, home then office.
        assertTrue(netSet.openModuleAp());
        assertTrue(netSet.closeModuleAp());
        netSet.scanRemoteApSignal(net);
        assertTrue(((String) next(got)).contains("\"ssid\":\"home\""));
        assertTrue(((String) next(got)).contains("\"ssid\":\"office\""));
        netSet.setNetWork(new PPPoeBean("user", "wrong"), net);
        // PPPoE with a wrong password must give 115 with the wrong-credentials text, while office
        // with its stored password succeeds as 114.
        assertEquals("115 用户名密码错误", next(got));
        netSet.setNetWork(new ApConnectBean("office", "pass", "WPA", "5G", "", "36"), net);
        assertEquals("114 null", next(got));
        netSet.getRemoteApConnectState(net);
        // Once office is connected, the state query answers 179 ApConnected and the detail query
        // answers 91 with the apEssid JSON.
        assertEquals("179 ApConnected", next(got));
        netSet.getConnectedRemoteApDetail(net);
        assertEquals("91 {\"apEssid\":\"office\"}", next(got));
        netSet.closeModule5G();
        // closeModule5G returns nothing, so the 0xac frame reaching the box is the only check.
        assertNotNull(sent(box, 0xac));
    }

    @Test(timeout = 60000)
    public void networkLayerTestsRunOnThe113ModuleWithTheirParamsNested() throws Exception {
        SuperManagerFactory.ISuperManager manager = init(ProcessEnum.Banan113BTProgress);
        next(got);
        box.network = new JSONObject().put("staticIp", "10.0.0.9").put("staticMask", "255.0.0.0").put("staticGateway", "10.0.0.1");
        ISuperNetworkLayerManager layer = manager.getSuperNetworkLayerManager();
        GigaMNetworkLayerTestApi.NetLayerTestResultCallBack cb = new GigaMNetworkLayerTestApi.NetLayerTestResultCallBack() {
            public void stateReport(int state, String msg) { got.add(state); }
            public void pingResultRve(int code, String r) { got.add("ping " + code + " " + r); }
            public void ifconfigResultRve(int code, String r) { got.add(r); }
            public void routeResultRve(int code, String r) { got.add(r); }
            public void tracertResultRve(int code, String r) { got.add("tracert " + code + " " + r); }
        };
        GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean = new GigaMNetworkLayerTestApi.NetworkLayerTestParamBean();
        bean.ipAddr = "10.1.1.1";
        // All bean fields are strings. With pingTime 2, two replies are expected, reported with
        // codes 0 and then 1.
        bean.pingTime = "2";
        bean.pingPackageLen = "64";
        bean.overtime = "1";
        layer.startPing(bean, cb);
        assertEquals("ping 0 64 bytes from 10.1.1.1: icmp_seq=1", next(got));
        assertEquals("ping 1 64 bytes from 10.1.1.1: icmp_seq=2", next(got));
        // On this 113 plant, the 0xd1 frame must wrap the ping arguments in a param object.
        assertTrue(new String(sent(box, 0xd1), StandardCharsets.UTF_8).contains("{\"param\":{\"pingAddress\""));
        layer.stopPing();
        layer.startIfconfig(bean, cb);
        assertEquals("eth0 inet 10.0.0.9 netmask 255.0.0.0", next(got));
        layer.startRoute(bean, cb);
        assertEquals("default via 10.0.0.1", next(got));
        layer.startTracert(bean, cb);
        assertEquals("tracert 0 1 10.0.0.1", next(got));
        assertEquals("tracert 1 2 10.1.1.1", next(got));
        layer.stopTracert();
        assertNotNull(sent(box, 0xd6));
    }

    @Test(timeout = 60000)
    public void captureKeepsAliveAndItsFileIsBrowsedAndDeletedBeforePowerOff() throws Exception {
        // Runs once on a 116 plant and once on a 113 plant; each round ends with power-off, so the
        // next init starts fresh.
        for (ProcessEnum plant : Arrays.asList(ProcessEnum.Banana116, ProcessEnum.Banan113BTProgress)) {
            SuperManagerFactory.ISuperManager manager = init(plant);
            next(got);
            // The capture callback queues the state and detail and drops the message.
            manager.getSuperDumpManager().startTcpDump(GigaMTcpDumpApi.DumpType.monitor, (state, detail, msg) -> got.add(state + " " + detail));
            assertEquals("17 0", next(got));
            // The real sleep lets the start reply settle. Two seconds of looper time then have to
            // produce a 0xad frame, the same command the heartbeat test watches for.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNotNull(sent(box, 0xad));
            manager.getSuperDumpManager().stopTcpDump();
            assertEquals("34 1", next(got));

            ISuperFileOperateManager files = manager.getSuperFileOperateManager();
            GigaMFileOperationApi.FileOperateCallBack cb = new GigaMFileOperationApi.FileOperateCallBack() {
                public void resultRve(int state, String msg) { got.add(state); }
                public void browsetRve(int count, int type, JSONObject list) { got.add(count + " " + list.optJSONArray("data")); }
            };
            // Browsing type 1 must list tcpdump0.pcap, which the box holds only after the capture.
            // Deleting it must report 1 and leave the box's files empty.
            files.browsefiles(1, cb);
            assertEquals("1 [\"tcpdump0.pcap\"]", next(got));
            files.deletfiles(new JSONObject("{\"data\":[\"tcpdump0.pcap\"]}"), cb);
            assertEquals(1, next(got));
            assertTrue(box.files.isEmpty());
            manager.destroySpeedModule();
            assertEquals("off", next(got));
            assertEquals(0x02, sent(box, 0xa1)[9]);
        }
    }

    @Test(timeout = 60000)
    public void dialTestStartsAndStops() throws Exception {
        SuperManagerFactory.ISuperManager manager = init(ProcessEnum.Banana116);
        next(got);
        // startBoCe and stopBoCe return their status directly: 0x10 and 0x20.
        assertEquals(0x10, manager.getSuperModuleBoCeManager().startBoCe());
        assertEquals(0x20, manager.getSuperModuleBoCeManager().stopBoCe());
    }

    @Test(timeout = 60000)
    public void aLinkLostWhenTheModuleStartsIsReported() throws Exception {
        // powerOn closes the box's reading end before returning true, so what the manager sends
        // after power-on fails. UncheckedIOException carries the IOException out of a method that
        // declares none.
        IPower dropping = new IPower() {
            public boolean powerOn() {
                try {
                    BoxLink.drop();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return true;
            }

            public boolean powerOff() {
                return true;
            }
        };
        // ST113 and ST116 must each report state 225 when the link is gone. A SuperDumpManager
        // built on its own reports 225 with the communication-failure text.
        new SuperManagerST113(dropping, module).initModule();
        assertEquals(225, next(got));
        new SuperManagerST116(dropping, module).initModule();
        assertEquals(225, next(got));
        new SuperDumpManager().startTcpDump(GigaMTcpDumpApi.DumpType.monitor, (state, detail, msg) -> got.add(state + " " + msg));
        assertEquals("225 通讯失败", next(got));
    }
}
