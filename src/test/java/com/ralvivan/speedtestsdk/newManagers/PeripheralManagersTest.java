/*
 * Exercises the peripheral managers over BoxLink, with a BoxPeer answering on the far end of the
 * Bluetooth channel. Each test sets the peer's data (barcode, light level, ONU records, function
 * codes) and calls a manager. It then checks the callback values queued in got or, through
 * BoxLink.sent, the commands that reached the box. BTChannel is static, so the link is opened
 * before and closed after every test.
 */
package com.ralvivan.speedtestsdk.newManagers;

import static com.ralvivan.speedtestsdk.newManagers.BoxLink.next;
import static com.ralvivan.speedtestsdk.newManagers.BoxLink.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.speedtestsdk.standin.BoxPeer;
import com.ralvivan.support.openapi.BarCodeScanApi;
import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.HeCheckApi;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.openapi.QingCheckApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class PeripheralManagersTest {
    private final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private BoxPeer box;

    @Before
    public void setUp() throws Exception {
        box = BoxLink.open();
    }

    @After
    public void tearDown() {
        BoxLink.close();
    }

    @Test(timeout = 30000)
    public void barcodeScannerPowersTriggersAndReadsTheCode() throws Exception {
        box.barcode = "6901234567892";
        BarCodeScanManager scanner = new BarCodeScanManager(new BarCodeScanApi.BarCodeVarlueCallback() {
            public void onRevBarCodePowerState(int state, boolean powered) { got.add("power " + powered); }
            public void onRevBarCodeValue(String value) { got.add(value); }
        });
        // startBarCode powers the scanner, and triggerBarCode reports the code through
        // onRevBarCodeValue; the first item queued must be that code.
        assertTrue(scanner.startBarCode());
        scanner.triggerBarCode();
        assertEquals("6901234567892", next(got));
        assertTrue(scanner.closeBarCode());
        // The second round uses the interior start and the synchronous trigger, which returns the
        // code directly instead of through the callback.
        assertTrue(scanner.startBarCodeInterior());
        assertEquals("6901234567892", scanner.synTriggerBarCode());
        assertTrue(scanner.closeBarCode());
    }

    @Test(timeout = 30000)
    public void lightsCableAndLookForSwitchOnAndOff() throws Exception {
        FlashLightManager flash = new FlashLightManager();
        RedLightManager red = new RedLightManager();
        MatchCableManager cable = new MatchCableManager();
        LookForManager lookFor = new LookForManager();
        assertTrue(flash.startFlashLight() && flash.stopFlashLight());
        assertTrue(red.startRedLight() && red.stopRedLight());
        assertTrue(cable.startMatchCable() && cable.stopMatchCable());
        assertTrue(lookFor.startLookfor() && lookFor.closeLookfor());
        // Each start and each stop sends a frame, so each command is listed twice in call order:
        // flash, red light, cable, look-for. sent drops non-matching frames while it searches, so
        // each lookup continues after the previous match and the order matters.
        for (int command : new int[]{0x3c, 0x3c, 0x3a, 0x3a, 0x3b, 0x3b, 0xef, 0xef}) {
            assertNotNull(sent(box, command));
        }
    }

    @Test(timeout = 30000)
    public void ponMeterPollsValuesCalibratesAndStops() throws Exception {
        // At -12.34 dBm the power is 10^(-1.234) mW, about 0.05834 mW, which the callback must
        // show as 58.34uW; likewise -10 dBm gives 0.1 mW, that is 100.0uW.
        box.light = -12.34;
        PonManager pon = new PonManager();
        pon.startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength.waveLength_1310, new PonTestOpenApi.OpticalPowerResultCallback() {
            // State 75 is left out, so got holds only the other states and the value strings.
            public void onRevState(int state, String msg) { if (state != 75) got.add(state); }
            public void onRevOpticalPowerValue(PonTestOpenApi.PonValueBean v) { got.add(v.wavelength + " " + v.dbmValue + " " + v.fwValue + v.fwUnit); }
        });
        assertEquals("1310 -12.34 58.34uW", next(got));
        pon.ceilPonValue("C 2 -10.00");
        // Values may keep arriving after the calibration string, so value strings are skipped
        // until a state shows up, which must be 77. Values are then skipped until one reads -10.0
        // dBm.
        Object o;
        while (!((o = next(got)) instanceof Integer)) ;
        assertEquals(77, o);
        while (!(o = next(got)).equals("1310 -10.0 100.0uW")) ;
        // Stopping must lead to state 76 after any values still queued.
        pon.stopOpticalPowerTest();
        while (!((o = next(got)) instanceof Integer)) ;
        assertEquals(76, o);
    }

    @Test(timeout = 30000)
    public void qingCheckCountsTheOnusAndAcknowledges() throws Exception {
        // Each record has five strings, and the last is the optical power; this check only counts
        // them.
        box.onus.add(new String[]{"ZTEG0000abcd", "", "", "", "-20"});
        box.onus.add(new String[]{"HWTC12345678", "", "", "", "-21"});
        QingCheckManager qing = new QingCheckManager();
        qing.qingCheckPowerOn(new QingCheckApi.QingCheckResultCallback() {
            public void onRevState(int state, String msg) { got.add(state); }
            public void onRevQingChececkState(int count) { got.add("count " + count); }
        });
        assertEquals(161, next(got));
        assertTrue(qing.startQingCheck());
        assertEquals(165, next(got));
        assertEquals("count 2", next(got));
        // After the count, a 0xb8 frame whose byte 9 is 0x10 must reach the box.
        assertEquals(0x10, sent(box, 0xb8)[9]);
        qing.qingCheckPowerOff();
        assertEquals(163, next(got));
    }

    @Test(timeout = 30000)
    public void heCheckReadsTheOnuRecordsAndAcknowledges() throws Exception {
        // Index 0 is the serial, index 2 the LOID and index 4 the power; the assertion reads sn,
        // loid and opm1 from these fields.
        box.onus.add(new String[]{"ZTEG0000ABCD", "pw1", "loid-7", "pw2", "-18.5"});
        HeCheckManager he = new HeCheckManager();
        he.heCheckPowerOn(new HeCheckApi.HeCheckResultCallback() {
            public void onRevState(int state, String msg) { got.add(state); }
            public void onRevHeChececkState(List<HeCheckApi.HeCheckInfoBean> records) { got.add(records); }
        });
        assertEquals(161, next(got));
        he.startHeCheck();
        // The callback queues the list itself, so it is cast back unchecked.
        HeCheckApi.HeCheckInfoBean onu = ((List<HeCheckApi.HeCheckInfoBean>) next(got)).get(0);
        assertEquals("GPON ZTEG0000ABCD loid-7 -18.5", onu.pon + " " + onu.sn + " " + onu.loid.trim() + " " + onu.opm1);
        assertEquals(0x10, sent(box, 0xb7)[9]);
        he.heCheckPowerOff();
        assertEquals(163, next(got));
    }

    @Test(timeout = 30000)
    public void heartBeatGoesOutAfterTwoSecondsThenAfterEachReply() throws Exception {
        HeartBeatManager beat = new HeartBeatManager();
        beat.heartBeat(true);
        // idleFor advances the main looper's clock by two seconds, so the delayed first heartbeat
        // runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(sent(box, 0xad));
        // The real sleep lets the box's reply come back before looper time moves on; the next
        // heartbeat is expected after that reply.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotNull(sent(box, 0xad));
        beat.heartBeat(false);
    }

    @Test(timeout = 30000)
    public void functionRegisterReadsNumberFrontFunctionModulesAndSwitches() throws Exception {
        // The top bit is set, so the value is a negative long; getRegisterNo must return it
        // unchanged, with all 64 bits intact.
        box.functionsCode = 0x8000000000000001L;
        box.frontFunction = 0x02;
        FunctionRegister register = new FunctionRegister();
        assertEquals(0x8000000000000001L, register.getRegisterNo());
        assertEquals(0x02, register.askFrontDeskFuction());
        assertEquals(0, register.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.N));
        assertEquals(1, register.checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType.Q));
        assertTrue(register.switchQingHeFunction(1));
        // The choice passed to switchQingHeFunction must end up in the box's qingHe field.
        assertEquals(1, box.qingHe);
    }
}
