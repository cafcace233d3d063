/*
 * Runs ONUHelper end to end against a HisenseOnuStandIn ONU that answers on a loopback port, and
 * checks that the configure object it yields is a ConfigureAdminC. start builds the ONU, points
 * the board at its port with PdaOnuBoard.use and brings the helper up with PdaOnuBoard.start.
 * tearDown runs after each test to destroy the helper, power off and close the ONU. The GPON test
 * sets authentication data and reads it back, then reads device, ITMS, optical, WAN, VoIP and
 * upgrade results. The EPON test checks LOID authentication and that lines the ONU refuses come
 * back as failures.
 */
package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.newonu.HisenseOnuStandIn;
import com.ralvivan.support.newonu.beans.NetMirrorBean;
import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.gather.IConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.typeC.ConfigureAdminC;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The type C (Hisense) ONU jobs on the PDA, through ONUHelper, against the Hisense ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HisenseOnuCTest {
    /**
     * Assigned anew by start in each test; tearDown closes whichever ONU is current, and the GPON
     * test reads its upgrade field.
     */
    private HisenseOnuStandIn onu;
    private ONUHelper helper;

    /**
     * The order matters: the ONU must exist before use can publish its port, and use must run
     * before start so the channel connects to that port. The second constructor argument is true
     * only for EPON, so the ONU answers as the same PON type that init is given.
     */
    private IConfigureAdmin start(OnuConst.PonType ponType) throws Exception {
        onu = new HisenseOnuStandIn(false, ponType == OnuConst.PonType.EPON);
        PdaOnuBoard.use(onu.port());
        helper = PdaOnuBoard.start(ponType);
        // The cast on the next line relies on this check, so a different configure class fails
        // here as an assertion instead of as a ClassCastException.
        assertTrue(helper.getConfigure() instanceof ConfigureAdminC);
        return (IConfigureAdmin) helper.getConfigure();
    }

    @After
    public void tearDown() throws Exception {
        PdaOnuBoard.stop(helper, onu);
    }

    @Test
    public void gponConfigureReadsBackWhatWasSet() throws Exception {
        IConfigureAdmin c = start(OnuConst.PonType.GPON);
        assertFalse(helper.setNetMirror(new NetMirrorBean()));// type C has no mapping command
        // Before any authentication data is set, the ONU reports registered but unauthenticated.
        // After the LOID and GPON data are set, the same query reports authenticated, which shows
        // that the set lines reached the ONU.
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED, c.getGponAuthStatus().getRegisterAuthState());
        assertTrue(c.setLoidAuthInfo(new LoidAuthInfo("loid1", "pwd1")));
        assertTrue(c.setGPONAuthInfo(new GponAuthInfo("HSGQ00000001", "gpwd")));
        GponAuthInfo gpon = c.getGPONAuthInfo();
        assertEquals("HSGQ00000001", gpon.getSn());
        assertEquals("gpwd", gpon.getPassword());
        GponAuthStatus status = c.getGponAuthStatus();
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, status.getRegisterAuthState());
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, status.getRegStatus());

        assertEquals("CTCC", c.getDeviceInfo().operator);
        assertEquals("001A34", c.getItmsAuthInfo().manufacturerOUI);
        assertEquals("HSGQ0A1B2C3D", c.getItmsAuthInfo().serialNumber);
        assertEquals("itms", c.getItmsConfig().getRequestUser());
        ItmsStatus itms = c.getItmsStatus();
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, itms.getInformState());
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS, itms.getIssueResult());
        assertEquals(ItmsStatus.ConnReqState.CONN_REQ_SUCCESS, itms.getConnReqState());

        // Both values come back as text: the power with three decimals and the voltage with its
        // unit. So they are compared as strings, not as numbers.
        assertEquals("-18.500", c.getOpticalPower().getRxPower());
        assertEquals("3.290 V", c.getOtherStatistics().getVoltage());
        assertTrue(c.isOpticalConnected());
        assertEquals(OpticalSocket.SFP, c.getSfpMode());
        // packetsReceived is a string, so it is parsed to check that traffic was counted at all,
        // without pinning an exact count.
        assertTrue(Long.parseLong(c.getWanStatistics().packetsReceived) > 0);
        // Both lists come back joined with a comma and a space, so "1, 2" means two T-CONTs.
        assertEquals("1, 2", c.getLLIDReleated().tconts);
        assertEquals("1024, 1025", c.getLLIDReleated().gemPorts);

        assertTrue(c.getDhcpServerState());
        // The entry named "Wan_PVC1_Entry0" is the second raw WAN, whose NodeP is "PVC1". Its DHCP
        // server now reads false and its relay reads true.
        assertTrue(c.setWanDhcpServerState("Wan_PVC1_Entry0", false));
        assertTrue(c.setWanDhcpRealyState("Wan_PVC1_Entry0", true));
        List<RawWan> wans = c.getRawWans();
        assertEquals(2, wans.size());
        assertEquals("PVC1", wans.get(1).NodeP);
        assertFalse(wans.get(1).DHCPEnable);
        assertTrue(wans.get(1).DHCPRealy);

        VoIP voip = c.getVoIP();
        assertEquals("ims.example.net", voip.getVoIPBasicRegistrarServer());
        assertEquals("A0", voip.getVoIPH248PhysicalTermID());
        // The update is read, change one field, write the whole object back. Re-reading afterwards
        // shows that the other VoIP fields survived the write and that 64 was stored.
        voip.setVoIPH248EphemeralTermIDNum(64);
        assertTrue(c.setVoIP(voip));
        assertEquals(64, c.getVoIP().getVoIPH248EphemeralTermIDNum());
        assertEquals(VoIPCommon.VoipStatus.up, c.getVoipStatus());

        // The ONU records each upgrade request as file@server in its upgrade field, so this shows
        // both arguments reached it.
        assertTrue(c.update("tclinux.bin", "127.0.0.1"));
        assertEquals("tclinux.bin@127.0.0.1", onu.upgrade);
    }

    @Test
    public void eponLoidAndRepliesThatFail() throws Exception {
        IConfigureAdmin c = start(OnuConst.PonType.EPON);
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED, c.getEponAuthStatus().getRegisterAuthState());
        // An empty password is accepted for an EPON LOID, and the EPON status turns authenticated
        // right after.
        assertTrue(c.setLoidAuthInfo(new LoidAuthInfo("eloid", "")));
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, c.getEponAuthStatus().getRegisterAuthState());
        // On an EPON ONU the GPON status query returns null rather than a status object.
        assertEquals(null, c.getGponAuthStatus());
        // A set line the ONU answers with a message fails, as does a TFTP server it cannot reach.
        assertFalse(c.setWanDhcpServerState("", true));
        assertFalse(c.update("tclinux.bin", "onu-server"));
    }
}
