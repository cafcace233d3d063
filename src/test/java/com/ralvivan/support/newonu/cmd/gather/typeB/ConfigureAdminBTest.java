package com.ralvivan.support.newonu.cmd.gather.typeB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.newonu.BroadcomOnuStandIn;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.PdaOnuBoard;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;

/**
 * The type B (Broadcom) jobs on the PDA, against the Broadcom ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureAdminBTest {
    private BroadcomOnuStandIn onu;
    private ONUHelper helper;

    @Before
    public void setUp() throws Exception {
        // Both flags are false here. The BBosa test sets the first only for EPON and always sets
        // the second.
        onu = new BroadcomOnuStandIn(false, false);
        PdaOnuBoard.use(onu.port());
        helper = PdaOnuBoard.start(OnuConst.PonType.GPON);
    }

    @After
    public void tearDown() throws Exception {
        PdaOnuBoard.stop(helper, onu);
    }

    @Test
    public void configureReadsTheOnuAndItsWans() throws Exception {
        IConfigure c = helper.getConfigure();
        // Compares the exact class rather than using instanceof, so a subclass picked by ONUHelper
        // would fail here.
        assertEquals(ConfigureAdminB.class, c.getClass());
        DeviceInfo info = c.getDeviceInfo();
        assertEquals(OnuConst.PonType.GPON, info.ponType);
        assertEquals("V1.0", info.hardwareVersion);
        assertEquals("20190301_1030", info.extendVersion);
        assertEquals(AreaCodeInfo.AreaCode.HeBei.toString(), info.areaCode);
        assertEquals(OnuConst.PonType.GPON, c.getPonType());
        ItmsAuthInfo cpe = c.getItmsAuthInfo();
        assertEquals("00D0D0", cpe.manufacturerOUI);
        assertEquals("SFU-B", cpe.modelName);
        assertEquals("V2.1.0", cpe.softwareVersion);
        assertEquals("00:D0:D0:12:34:56", c.getEponAuthInfo().getMac());
        // getRate exists only on the concrete class, hence the cast, and this ONU reports 1000.
        assertEquals(1000, ((ConfigureAdminB) c).getRate());
        assertTrue(c.isNeedSetConfig());
        assertEquals(OnuConst.SimulationMode.INTERNET, c.getSimulationMode());
        assertEquals("", c.getLoidAuthInfo().getLoid());
        // An empty LOID reads as FAIL_AUTH_LOID_NOT_EXIST on type B, while the BBosa EPON query
        // only gives FAIL or SUCCESS.
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST, c.getLoidAuthStatus().getAuthStatus());
        assertEquals("", c.getItmsConfig().getUrl());

        assertEquals("2.100", c.getOpticalPower().getTxPower());
        assertEquals("-18.500", c.getOpticalPower().getRxPower());
        assertTrue(c.isOpticalConnected());
        OtherStatistics other = c.getOtherStatistics();
        assertEquals("45", other.getTemperature());
        assertEquals("3.264", other.getVoltage());
        assertEquals("12000", other.getBias());
        // Without fiber the received power becomes the text NA and isOpticalConnected turns false.
        // The transmit power is not checked again.
        onu.setFiber(false);
        assertEquals("NA", c.getOpticalPower().getRxPower());
        assertFalse(c.isOpticalConnected());

        Wan wan = c.getAreaWanConfig(new AreaCodeInfo());
        assertEquals(Wan.ErrorNO.SUCCESS, c.createWan(wan));
        // Creating the same WAN a second time gives FAIL, so a duplicate is refused.
        assertEquals(Wan.ErrorNO.FAIL, c.createWan(wan));
        // no ACS URL yet
        assertEquals(ItmsStatus.InformState.NO_REPORT_INVALID_ACS_CONFIG, c.getItmsStatus().getInformState());
        assertEquals(ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG, c.getItmsStatus().getIssueResult());
        AcsRegStatus.RegisterProcess reg = c.getRegisterStatus();
        assertEquals(AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS, reg.getRegisterProcess());
        // deleteWan is given the interface name veip0.1. A second delete with the same name gives
        // FAIL.
        wan.setInterfaceName("veip0.1");
        assertEquals(Wan.ErrorNO.SUCCESS, c.deleteWan(wan));
        assertEquals(Wan.ErrorNO.FAIL, c.deleteWan(wan));
        // With the WAN gone, the inform state changes from the missing ACS address to the missing
        // remote WAN connection.
        assertEquals(ItmsStatus.InformState.NO_REPORT_NO_REMOTE_WAN_CONN, c.getItmsStatus().getInformState());
    }

    @Test
    public void parseRules() throws Exception {
        // Status 99 (absent) falls back to the result; Status 4 is a timeout whatever the result.
        AcsRegStatus.RegisterProcess reg = new CmdEGGetAcsRegisterStatusResult().parse(
                "InternetGatewayDevice.X_CT-COM_UserInfo.Result\r\n2");
        // Both replies end at DOWN_BUSINESS: the first from Result 2 alone, and the second from
        // Status 4 even though its Result is 1.
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS, reg.getRegisterProcess());
        reg = new CmdEGGetAcsRegisterStatusResult().parse("InternetGatewayDevice.X_CT-COM_UserInfo.Status\r\n4\r\n"
                + "InternetGatewayDevice.X_CT-COM_UserInfo.Result\r\n1");
        assertEquals(AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS, reg.getRegisterProcess());
        // The last numeric line decides the issue result.
        assertEquals(ItmsStatus.IssueResult.ITMS_ISSUED_FAIL, new CmdEGGetTR069StatusIssuedResult().parse("1\r\nx\r\n2"));
        // A received power of -40.1 dBm is reported as NA, the same text as when there is no
        // fiber.
        assertEquals("NA", new CmdEGGetLaserRx().parse("Rx Optical Power: -40.1 dBm"));
        assertFalse((Boolean) new CmdEGGetIsResetBoot().parse("Invalid fullpath"));
        // A value that is not a number, such as SFU, gives a rate of -1.
        assertEquals(-1, (int) new CmdEGGetRate().parse("Param value=SFU"));
        LoidAuthStatus status = new CmdEGGetLoidAuth().parse("LOID Auth: PASSWORD_ERROR");
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR, status.getAuthStatus());

        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.INTERNET);
        wan.setNetModel(Wan.NetModel.PPPOE);
        wan.setVlanModel(Wan.VlanModel.UNTAG);
        wan.setVlanID(100);
        wan.setPppoe(null);
        // With UNTAG the builder writes vlan -1 whatever vlanID holds, and with no PPPoE account
        // it writes user and password as the credentials.
        assertTrue(new CmdEGCreateWan().genCmd(wan).contains("--vlan -1 --ctmulticastvlan 0 --username user --password password"));
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(0);
        // TAG with VLAN 0 must make genCmd throw InvalidParameterException. The AssertionError
        // runs only if it does not throw.
        try {
            new CmdEGCreateWan().genCmd(wan);
            throw new AssertionError("vlan 0 accepted");
        } catch (InvalidParameterException expected) {
        }
    }
}
