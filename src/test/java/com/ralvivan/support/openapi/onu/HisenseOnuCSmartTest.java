package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.newonu.HisenseOnuStandIn;
import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.cmd.gather.IConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.typeCSmart.ConfigureAdminCSmart;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The type C smart gateway (Hisense, with WLAN) jobs on the PDA, through ONUHelper, against the
 * Hisense ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HisenseOnuCSmartTest {
    private HisenseOnuStandIn onu;
    private ONUHelper helper;
    private IConfigureAdmin c;

    @Before
    public void setUp() throws Exception {
        onu = new HisenseOnuStandIn(true, false);
        PdaOnuBoard.use(onu.port());
        helper = PdaOnuBoard.start(OnuConst.PonType.GPON);
        assertTrue(helper.getConfigure() instanceof ConfigureAdminCSmart);
        c = (IConfigureAdmin) helper.getConfigure();
    }

    @After
    public void tearDown() throws Exception {
        PdaOnuBoard.stop(helper, onu);
    }

    @Test
    public void wansReadBackWhatWasSet() throws Exception {
        // The ONU has two WANs: index 0 is the TR069 WAN on VLAN 46 and index 1 is the internet
        // WAN.
        List<Wan> wans = c.getWans();
        assertEquals(2, wans.size());
        Wan internet = wans.get(1);
        assertEquals(Wan.ServiceModel.INTERNET, internet.getServiceModel());
        assertEquals(Wan.WanState.DisConnected, internet.getWanState());
        // The space and the single quote in the account check that both survive the command to the
        // ONU and come back unchanged.
        internet.getPppoe().setUser("user 1");
        internet.getPppoe().setPassword("pw'1");
        internet.setVlanID(100);
        assertEquals(Wan.ErrorNO.SUCCESS, c.modifyWan(internet));
        // The list is read again so the checks see what the ONU stored, not the local object.
        internet = c.getWans().get(1);
        assertEquals("user 1", internet.getPppoe().getUser());
        assertEquals("pw'1", internet.getPppoe().getPassword());
        assertEquals(100, internet.getVlanID());
        // After the change the internet WAN also reads as connected.
        assertEquals(Wan.WanState.Connected, internet.getWanState());

        Wan tr069 = c.getWans().get(0);
        assertEquals(46, tr069.getVlanID());
        assertTrue(c.isTR069WanConnect());
        // With the TR069 WAN connected, registration stands at DOWN_MANAGER_CHANNEL.
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL, c.getRegisterStatus().getRegisterProcess());
        // The WAN is switched to STATIC with address, mask, gateway and first DNS set in one
        // modifyWan call.
        tr069.setNetModel(Wan.NetModel.STATIC);
        tr069.getNetInfo().setIp("198.51.100.7");
        tr069.getNetInfo().setMask("255.255.255.0");
        tr069.getNetInfo().setGateway("198.51.100.1");
        tr069.getNetInfo().setDns1("198.51.100.2");
        assertEquals(Wan.ErrorNO.SUCCESS, c.modifyWan(tr069));
        tr069 = c.getWans().get(0);
        assertEquals(Wan.NetModel.STATIC, tr069.getNetModel());
        assertEquals("198.51.100.1", tr069.getNetInfo().getGateway());
        // A WAN the ONU doesn't have: it answers with a message.
        tr069.setIndex("9");
        assertEquals(Wan.ErrorNO.FAIL, c.modifyWan(tr069));

        // Takes a LOID with a default AreaCodeInfo and returns true.
        assertTrue(c.prepareRegisterConfig(new LoidAuthInfo("loid9", "pwd9"), new AreaCodeInfo()));
    }

    @Test
    public void deviceItmsOpticalVoipWlan() throws Exception {
        assertEquals("", c.getLoidAuthInfo().getLoid());
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT, c.getLoidAuthStatus().getAuthStatus());
        assertEquals("00:1A:34:0A:1B:2C", c.getEponAuthInfo().getMac());
        assertEquals("CTCC_01_01", c.getDeviceInfo().extendVersion);
        assertEquals("HSGQ0A1B2C3D", c.getItmsAuthInfo().serialNumber);
        ItmsStatus itms = c.getItmsStatus();
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, itms.getInformState());
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS, itms.getIssueResult());
        assertTrue(c.sendHeartbeat());

        assertTrue(c.isOpticalConnected());
        assertEquals(OpticalSocket.SFF, c.getSfpMode());
        // No switch MIB on this type: the counters come from ponmgr.
        assertTrue(Long.parseLong(c.getWanStatistics().packetsReceived) > 0);
        // The T-CONTs read as a list joined by a comma and a space, 1, 2.
        assertEquals("1, 2", c.getLLIDReleated().tconts);
        assertEquals("ims.example.net", c.getVoIP().getVoIPBasicRegistrarServer());
        assertEquals(VoIPCommon.VoipStatus.up, c.getVoipStatus());

        List<WlanInfo> wlans = c.getWlanInfos();
        assertEquals("HS-0A1B", wlans.get(0).ssid);
        assertEquals(WlanInfo.AuthMode.WPA2PSK, wlans.get(0).authMode);
        assertTrue(c.getWlanApState());
        // WPS reads as disabled while getWpsMode returns true.
        assertFalse(c.getWpsEnable());
        assertTrue(c.getWpsMode());
        // One wireless client is listed, and getTnDevices lists two devices.
        assertEquals(1, c.getWirelessDevices().size());
        assertEquals("a0:b1:c2:d3:e4:f5", c.getWirelessDevices().get(0).mac);
        assertEquals(2, c.getTnDevices().size());
        assertTrue(c.getDhcpServerState());
    }
}
