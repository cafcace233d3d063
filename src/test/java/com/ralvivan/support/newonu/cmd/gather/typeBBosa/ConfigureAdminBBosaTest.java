package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.newonu.BroadcomOnuStandIn;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.PdaOnuBoard;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The type B-Bosa (Broadcom, BOSA optics) jobs on the PDA, against the Broadcom ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureAdminBBosaTest {
    private BroadcomOnuStandIn onu;
    private ONUHelper helper;

    private ConfigureAdminBBosa start(OnuConst.PonType ponType) throws Exception {
        // The first flag is true only for EPON, and the second is always true here, unlike the
        // type B test.
        onu = new BroadcomOnuStandIn(ponType == OnuConst.PonType.EPON, true);
        PdaOnuBoard.use(onu.port());
        helper = PdaOnuBoard.start(ponType);
        // Throws ClassCastException if the helper picks a different configuration class.
        return (ConfigureAdminBBosa) helper.getConfigure();
    }

    @After
    public void tearDown() throws Exception {
        // helper is null when start was never called or threw before starting the helper, and then
        // there is nothing to stop.
        if (helper == null) return;
        PdaOnuBoard.stop(helper, onu);
    }

    @Test
    public void gponConfigureReadsBackWhatWasSet() throws Exception {
        ConfigureAdminBBosa c = start(OnuConst.PonType.GPON);
        // A fresh ONU reports FAIL_AUTH_INIT until a LOID is set. After that the same query gives
        // SUCCESS.
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT, c.getLoidAuthStatus().getAuthStatus());
        assertTrue(c.setLoidAuthInfo(new LoidAuthInfo("loid1", "pwd1")));
        assertEquals("loid1", c.getLoidAuthInfo().getLoid());
        assertEquals("pwd1", c.getLoidAuthInfo().getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, c.getLoidAuthStatus().getAuthStatus());

        assertTrue(c.setGPONAuthInfo(new GponAuthInfo("BRCM00000001", "gpon-pwd-long")));
        assertEquals("BRCM00000001", c.getGPONAuthInfo().getSn());
        // the ONU keeps 10 characters
        assertEquals("gpon-pwd-l", c.getGponPassword());
        assertTrue(c.setGPONAuthInfo(new GponAuthInfo("BRCM00000001", "")));
        assertEquals("", c.getGponPassword());
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, c.getGponAuthStatus().getRegStatus());
        // On GPON the EPON status query returns null. The EPON test shows the reverse.
        assertNull(c.getEponAuthStatus());

        assertTrue(c.setItmsConfig(new Tr069Config("http://127.0.0.1:9090/acs", "au", "hgw1", "ru", "itms2")));
        Tr069Config itms = c.getItmsConfig();
        assertEquals("ru", itms.getRequestUser());
        // The read-back differs from what was given: the request password reads itms rather than
        // itms2, and the URL reads null.
        assertEquals("itms", itms.getRequestPassword());
        assertNull(itms.getUrl());
        // account set, no TR069 WAN to reach the ACS
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS, c.getRegisterStatus().getRegisterProcess());
        // getItmsStatus returns null for this class, while type B returns a status.
        assertNull(c.getItmsStatus());

        assertTrue(c.setSimulationMode(OnuConst.SimulationMode.IPTV));
        assertEquals(OnuConst.SimulationMode.IPTV, c.getSimulationMode());
        assertTrue(c.map2LanOn());
        assertEquals("12000", c.getOtherStatistics().getBias());
        // Bias is read, but temperature is null here, while type B gives 45.
        assertNull(c.getOtherStatistics().getTemperature());
        // The T-CONT list is empty text on this ONU.
        assertEquals("", c.getLLIDReleated().tconts);
        Wan wan = new Wan();
        wan.setInterfaceName("veip0.1");
        // No WAN was created in this test, and deleting veip0.1 gives FAIL.
        assertEquals(Wan.ErrorNO.FAIL, c.deleteWan(wan));

        assertTrue(c.setOmciDebug());
        assertTrue(c.pullOmci("127.0.0.1"));
        assertTrue(c.update("bcm_gpon.img", "127.0.0.1", OnuConst.PonType.GPON));
        assertEquals("bcm_gpon.img", c.getItmsAuthInfo().softwareVersion);
        assertFalse(c.update("bcm_gpon.img", "192.0.2.1", OnuConst.PonType.GPON));
    }

    @Test
    public void eponAuthAndLlid() throws Exception {
        IConfigure c = start(OnuConst.PonType.EPON);
        assertEquals(OnuConst.PonType.EPON, c.getPonType());
        assertEquals(OnuConst.PonType.EPON, c.getDeviceInfo().ponType);
        // EPON reports a rate of 100, against 1000 on the type B GPON ONU.
        assertEquals(100, ((ConfigureAdminBBosa) c).getRate());
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED, c.getEponAuthStatus().getRegisterAuthState());
        assertNull(c.getGponAuthStatus());
        assertEquals("1", ((ConfigureAdminBBosa) c).getLLIDReleated().llid);
        // An EPON LOID is accepted with an empty password.
        assertTrue(c.setLoidAuthInfo(new LoidAuthInfo("eloid", "")));
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, c.getLoidAuthStatus().getAuthStatus());
        // Without fiber the LOID status falls to FAIL and the ONU reads unregistered and
        // unauthenticated, so both follow the optical link.
        onu.setFiber(false);
        assertEquals(LoidAuthStatus.AuthStatus.FAIL, c.getLoidAuthStatus().getAuthStatus());
        assertEquals(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED, c.getEponAuthStatus().getRegisterAuthState());
    }

    @Test
    public void parseRules() throws Exception {
        // The EPON query takes only an exact FAIL or SUCCESS; type B's reads LOID_NONE as "not exist".
        LoidAuthStatus e = new CmdEGetLoidAuth().parse("LOID Auth: LOID_NONE");
        assertEquals(LoidAuthStatus.AuthStatus.FAIL, e.getAuthStatus());
        // In the GPON LOID parser the value 5 gives FAIL_AUTH_REGISTER_COMPLETE.
        LoidAuthStatus g = new CmdGGetLoidAuth().parse("Param value=5");
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE, g.getAuthStatus());
        // The value EMPTY_STRI reads as an empty password.
        assertEquals("", new CmdGGetGPONPassword().parse("Param value=EMPTY_STRI"));
        // The reply ret=[ 9005] reads as false.
        assertFalse((Boolean) new CmdGSetGPONSN().parse("ret=[ 9005]"));
        assertFalse((Boolean) new CmdEGTFTPUpdateSoftVersion().parse("tftp: timeout"));
        assertEquals("0", new CmdGGetPonTContAllocId().parse("Param value=none"));
        // Given xcpe, the builder writes cpe as the ACS password.
        assertEquals("mdm setpv InternetGatewayDevice.ManagementServer.Password cpe", new CmdEGSetTR069ACSPassword().genCmd("xcpe"));
        assertEquals("testmode 0", new CmdEGSetSimulationMode().genCmd(OnuConst.SimulationMode.NONE));
        // The single quote is closed, escaped and reopened as '\'', so a shell passes a'b as one
        // word.
        assertEquals("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName 'a'\\''b'", new CmdGSetGPONSN().genCmd("a'b"));
    }
}
