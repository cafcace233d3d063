/*
 * Exercises ONUHelper against a GPON ONU from ZteOnuStandIn reached over telnet on loopback, with
 * OnuState holding the power state and PON type that the assertions read. setUp publishes the
 * ONU's port and powers, connects and initialises the helper; tearDown stops the helper and the
 * ONU. One test covers reboot, reset and switching the channel to an EPON ONU. Another sets values
 * and reads them back, including WAN creation and ITMS registration. The last checks that a
 * configuration prepared before a power cycle is restored when init is called with recover set to
 * true.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.newonu.ZteOnuStandIn;
import com.ralvivan.support.newonu.beans.NetMirrorBean;
import com.ralvivan.support.newonu.cmd.gather.IConfigureAdmin;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The ONU jobs on the PDA: the board powers a type A ONU stand-in, reached over telnet on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ONUHelperTest {
    /**
     * Replaced by an EPON ONU partway through powerChannelInitRebootReset; tearDown closes
     * whichever one is current.
     */
    private ZteOnuStandIn onu;
    private ONUHelper helper;

    @Before
    public void setUp() throws Exception {
        // false builds a GPON ONU; the EPON switch later passes true.
        onu = new ZteOnuStandIn(false);
        PdaOnuBoard.use(onu.port());
        helper = start(false);
    }

    /**
     * Each step is asserted on its own, so a failure points at power, channel or init. recover is
     * passed to init; configStoreRestoresAfterRestart passes true to bring back the configuration
     * saved before the power cycle.
     */
    private ONUHelper start(boolean recover) {
        ONUHelper h = ONUHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(h.powerOn());
        assertTrue(h.createChannel());
        assertEquals(OnuConst.ErrorNO.SUCCESS, h.init(OnuConst.PonType.GPON, recover));
        return h;
    }

    @After
    public void tearDown() throws Exception {
        PdaOnuBoard.stop(helper, onu);
    }

    @Test
    public void powerChannelInitRebootReset() throws Exception {
        assertTrue(OnuState.getInstance().isPowerOnState());
        assertTrue(helper.isChannelConnected());
        assertEquals(OnuConst.PonType.GPON, OnuState.getInstance().getPonType());
        assertTrue(helper.reboot());
        // The LOID is set just before reset, so the empty LOID afterwards shows that reset cleared
        // it.
        helper.getConfigure().setLoidAuthInfo(new LoidAuthInfo("L1", "P1"));
        assertTrue(helper.reset());
        assertEquals("", helper.getConfigure().getLoidAuthInfo().getLoid());
        // This configure accepts a net mirror, whereas the type C one in HisenseOnuCTest refuses
        // it.
        assertTrue(helper.setNetMirror(new NetMirrorBean()));

        // An EPON ONU in its place: a new channel to it, then init for EPON.
        assertTrue(helper.destroyChannel());
        assertFalse(helper.isChannelConnected());
        // Only the port property is updated here. Calling PdaOnuBoard.use again would run
        // TestBoard.use, which releases every function hold and drops the cached SystemOper,
        // undoing the power-on.
        onu.close();
        onu = new ZteOnuStandIn(true);
        System.setProperty("onu.telnet.port", String.valueOf(onu.port()));
        assertTrue(helper.createChannel());
        // This is the one-argument init, without a recover flag.
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.EPON));
        assertEquals(OnuConst.PonType.EPON, OnuState.getInstance().getPonType());
        IConfigure c = helper.getConfigure();
        assertEquals(OnuConst.PonType.EPON, c.getPonType());
        assertTrue(c.setEponAuthInfo(new EponAuthInfo("00:11:22:33:44:55")));
        assertEquals("00:11:22:33:44:55", c.getEponAuthInfo().getMac());
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, c.getEponAuthStatus().getRegisterAuthState());

        // The helper is brought back up after power off so that tearDown again finds a powered,
        // initialised helper to destroy and power off.
        assertTrue(helper.powerOff());
        assertFalse(OnuState.getInstance().isPowerOnState());
        helper = start(false);
    }

    @Test
    public void configureReadsBackWhatWasSet() throws Exception {
        IConfigure c = helper.getConfigure();
        assertTrue(c.setLoidAuthInfo(new LoidAuthInfo("loid1", "pwd1")));
        assertEquals("loid1", c.getLoidAuthInfo().getLoid());
        assertEquals("pwd1", c.getLoidAuthInfo().getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, c.getLoidAuthStatus().getAuthStatus());

        assertTrue(c.setGPONAuthInfo(new GponAuthInfo("ABCD12345678", "gpwd")));
        assertEquals("ABCD12345678", c.getGPONAuthInfo().getSn());
        assertEquals("gpwd", c.getGPONAuthInfo().getPassword());
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, c.getGponAuthStatus().getRegStatus());

        // With a default AreaCodeInfo, the area WAN is a TR069 WAN on VLAN 46, as the asserts
        // below check. Creating it a second time returns FAIL_SERVICE_MODE_ALREADY_EXISTED, so one
        // WAN per service mode.
        Wan wan = c.getAreaWanConfig(new AreaCodeInfo());
        assertEquals(Wan.ErrorNO.SUCCESS, c.createWan(wan));
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, c.createWan(wan));
        List<Wan> wans = c.getWans();
        assertEquals(1, wans.size());
        assertEquals(Wan.ServiceModel.TR069, wans.get(0).getServiceModel());
        assertEquals(46, wans.get(0).getVlanID());
        assertEquals(Wan.ErrorNO.SUCCESS, c.deleteWan(wans.get(0)));
        assertTrue(c.getWans().isEmpty());

        assertTrue(c.setSimulationMode(OnuConst.SimulationMode.IPTV));
        assertEquals(OnuConst.SimulationMode.IPTV, c.getSimulationMode());
        assertEquals(OnuConst.PonType.GPON, c.getDeviceInfo().ponType);
        assertEquals("-18.5", c.getOpticalPower().getRxPower());
        assertTrue(c.isOpticalConnected());
        assertEquals("45.5", c.getOtherStatistics().getTemperature());

        assertTrue(c.setItmsConfig(new Tr069Config("http://127.0.0.1:9090/acs", "au", "ap", "ru", "rp")));
        Tr069Config itms = c.getItmsConfig();
        assertEquals("http://127.0.0.1:9090/acs", itms.getUrl());
        assertEquals("ap", itms.getAcsPassword());
        assertEquals("ru", itms.getRequestUser());
        ItmsAuthInfo auth = new ItmsAuthInfo();
        auth.manufacturerOUI = "D43B";
        auth.serialNumber = "SN0001";
        assertTrue(c.setItmsAuthInfo(auth));
        assertEquals("SN0001", c.getItmsAuthInfo().serialNumber);
        // The only WAN was deleted above, so inform reports no remote WAN connection and the
        // heartbeat fails. register then brings inform to REPORTED_SUCCESS, after which the
        // heartbeat passes.
        assertEquals(ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN, c.getItmsStatus().getInformState());
        assertFalse(c.sendHeartbeat());
        assertTrue(c.register(new LoidAuthInfo("loid2", "pwd2")));
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, c.getItmsStatus().getInformState());
        assertTrue(c.sendHeartbeat());
    }

    @Test
    public void configStoreRestoresAfterRestart() throws Exception {
        IConfigureAdmin c = (IConfigureAdmin) helper.getConfigure();
        AreaCodeInfo area = new AreaCodeInfo();
        // Prepares a LOID, a TR069 WAN and an ITMS URL taken from the area's ITMS config for the
        // same AreaCodeInfo.
        assertTrue(c.prepareRegisterConfig(new LoidAuthInfo("saved", "spwd"), area));
        assertEquals(Wan.ServiceModel.TR069, c.getWans().get(0).getServiceModel());
        assertEquals(c.getAreaItmsConfig(area).getUrl(), c.getItmsConfig().getUrl());

        assertNotNull(c.checkBootState());
        // The prepared LOID is not live yet. It reads "saved" only after the power cycle below,
        // with init given recover set to true.
        assertEquals("", helper.getConfigure().getLoidAuthInfo().getLoid());
        // Same teardown order as PdaOnuBoard.stop: destroy, then power off.
        helper.destroy();
        helper.powerOff();
        helper = start(true);
        assertEquals("saved", helper.getConfigure().getLoidAuthInfo().getLoid());

        c = (IConfigureAdmin) helper.getConfigure();
        // After clearConfig, restoreConfig(null) leaves the LOID at "10000100", the value this ONU
        // reports when nothing is passed.
        assertTrue(c.clearConfig());
        assertTrue(c.restoreConfig(null));
        assertEquals("10000100", c.getLoidAuthInfo().getLoid());
    }
}
