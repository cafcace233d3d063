package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.content.Context;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ONU type C smart gateway (Hisense, EcoNet chip, with WLAN) configuration: tcapi tables and the
 * prolinecmd displays. Each operation runs its commands through the manager given to init; what
 * the device has no command for stays with the base class.
 */
public final class ConfigureAdminCSmart extends BaseConfigureAdmin {
    private CommandManager manager;

    public ConfigureAdminCSmart(final Context context, final Power.IPower power) {
        super(context, power);
    }

    @Override
    public void init(final CommandManager manager) {
        if (null == manager) return;
        this.manager = manager;
        new CmdEGGetXPONLoidAuthInfo().register(manager);
        new CmdEGGetXPONLoidAuthStatus().register(manager);
        new CmdEGGetBaseMac().register(manager);
        new CmdEGGetCMCCPonPassword().register(manager);
        new CmdEGGetAreaCode().register(manager);

        new CmdEGGetExtendVer().register(manager);
        new CmdEGGetSerialNM().register(manager);
        new CmdEGGetTCONTS().register(manager);

        new CmdEGGetWanInfo().register(manager);
        new CmdEGModiWanPPPoE().register(manager);
        new CmdEGModiWanStaticIP().register(manager);
        new CmdEGModiWanVlan().register(manager);
        new CmdEGGetDhcpServerState().register(manager);
        new CmdEGGetWanDhcpServerState().register(manager);
        new CmdEGGetWanDhcpRealyState().register(manager);

        new CmdEGGetEntryCwmp().register(manager);
        new CmdEGGetEntryDeviceAccount().register(manager);
        new CmdEGGetACSRegisterStatusTR069Conn().register(manager);
        new CmdEGHeartbeat().register(manager);

        new CmdEGGetPonState().register(manager);
        new CmdEGGetSfpMode().register(manager);
        new CmdEGGetPonRTXStatic().register(manager);
        new CmdEGGetPonRTXStatic2().register(manager);

        new CmdEGGetVoIPAdvancedCommon().register(manager);
        new CmdEGGetVoIPBasicCommon().register(manager);
        new CmdEGGetVoIPBasicEntry0().register(manager);
        new CmdEGGetVoIPH248Common().register(manager);
        new CmdEGGetVoIPH248Entry0().register(manager);
        new CmdEGGetVoipEnable().register(manager);
        new CmdEGGetVoipStatus().register(manager);

        new CmdEGGetWlanInfo().register(manager);
        new CmdEGGetWlanAp().register(manager);
        new CmdEGGetWlanWpsEnable().register(manager);
        new CmdEGGetWlanWpsMode().register(manager);
        new CmdEGGetWlanDevices().register(manager);
        new CmdEGGetDhcpDevices().register(manager);
        new CmdEGGetTnDevices().register(manager);
    }

    private Object run(Cmd1Enum id, Object... args) throws IOException, InterruptedException {
        return manager.execute(manager.getCmdByID(id.ordinal()), args);
    }

    /**
     * This type has no command to write ITMS settings.
     */
    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        return false;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        return true;
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        return (LoidAuthInfo) run(Cmd1Enum.EG_GET_XPON_LOID_AUTH_INFO);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        return (LoidAuthStatus) run(Cmd1Enum.EG_GET_XPON_LOID_AUTH_STATUS);
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        return new EponAuthInfo((String) run(Cmd1Enum.E_GET_BASE_MAC));
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return (String) run(Cmd1Enum.EG_GET_CMCC_GPON_ONU_PASSWORD);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        DeviceInfo info = (DeviceInfo) run(Cmd1Enum.EG_GET_DEVICE_INFO_EXTENDVER);
        info.ponType = OnuState.getInstance().getPonType();
        return info;
    }

    /**
     * Only the serial number can be read on this type.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.serialNumber = (String) run(Cmd1Enum.EG_GET_DEVICE_INFO_SERIALNM);
        return info;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LLIDReleated llid = new LLIDReleated();
        llid.tconts = (String) run(Cmd1Enum.EG_GET_TCONTS);
        return llid;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        ArrayList<Wan> wans = (ArrayList<Wan>) run(Cmd1Enum.EG_GET_WAN_INFO);
        return wans;
    }

    /**
     * The WAN, found by its index, takes the VLAN of wan, then its PPPoE account or static
     * address; the first change the device refuses is returned.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        super.modifyWan(wan);
        Wan.ErrorNO errorNO = (Wan.ErrorNO) run(Cmd1Enum.EG_MODI_WAN_VLAN, wan);
        if (errorNO != Wan.ErrorNO.SUCCESS) return errorNO;
        if (wan.getNetModel() == Wan.NetModel.PPPOE) return (Wan.ErrorNO) run(Cmd1Enum.EG_MODI_WAN_PPPOE, wan);
        if (wan.getNetModel() == Wan.NetModel.STATIC) return (Wan.ErrorNO) run(Cmd1Enum.EG_MODI_WAN_STATICIP, wan);
        return errorNO;
    }

    @Override
    public boolean getDhcpServerState() throws IOException, InterruptedException {
        return (boolean) run(Cmd1Enum.EG_GET_DHCP_STATE);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        // Cwmp_Entry gives the inform and connection-request states, deviceAccount_Entry the issue result.
        ItmsStatus cwmp = (ItmsStatus) run(Cmd1Enum.EG_GET_ENTRY_CWMP);
        ItmsStatus account = (ItmsStatus) run(Cmd1Enum.EG_GET_ENTRY_DEVICE_ACCOUNT);
        return new ItmsStatus(cwmp.getInformState(), account.getIssueResult(), cwmp.getConnReqState());
    }

    /**
     * The stage is read from the TR-069 WAN's connection state.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        return (AcsRegStatus.RegisterProcess) run(Cmd1Enum.EG_GET_TR069ACS_REGISTER_CONN);
    }

    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        return getRegisterStatus().getRegisterState() == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        return (boolean) run(Cmd1Enum.EG_HEARTBEAT);
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        return (boolean) run(Cmd1Enum.EG_GET_OPTICAL_STATE);
    }

    @Override
    public OpticalSocket getSfpMode() throws IOException, InterruptedException {
        return (OpticalSocket) run(Cmd1Enum.EG_SFP_MODE_DISPLAY);
    }

    /**
     * The switch MIB of the PON port; a device without it (no packets counted) is read through
     * ponmgr.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        WanStatistics statistics = (WanStatistics) run(Cmd1Enum.EG_GET_PON_RTX_STATIC);
        if (!"0".equals(statistics.packetsSent) || !"0".equals(statistics.packetsReceived)) return statistics;
        return (WanStatistics) run(Cmd1Enum.EG_GET_PON_RTX_STATIC2);
    }

    /**
     * SIP and H.248 settings are kept in five tcapi tables, read one after the other.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        return ((VoIP) run(Cmd1Enum.EG_GET_VOIPBASICCOMMON))
                .merge((VoIP) run(Cmd1Enum.EG_GET_VOIPBASICENTRY0))
                .merge((VoIP) run(Cmd1Enum.EG_GET_VOIPADVANCEDCOMMON))
                .merge((VoIP) run(Cmd1Enum.EG_GET_VOIPH248_COMMON))
                .merge((VoIP) run(Cmd1Enum.EG_GET_VOIPH248_ENTRY0));
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        return (VoIPCommon.VoipStatus) run(Cmd1Enum.EG_GET_VOIP_STATUS);
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<WlanInfo> infos = (List<WlanInfo>) run(Cmd1Enum.EG_WLAN_INFO_DISPLAY);
        return infos;
    }

    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        return (boolean) run(Cmd1Enum.EG_WLAN_AP_DIAPALY);
    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        return (boolean) run(Cmd1Enum.EG_WLAN_WPS_ENABLE_DISPLAY);
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        return (boolean) run(Cmd1Enum.EG_WLAN_WPS_MODE_DISPLAY);
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<WirelessDevice> devices = (List<WirelessDevice>) run(Cmd1Enum.EG_WLAN_WIRELESS_DEVICES_DISPLAY);
        return devices;
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<TnDevice> devices = (List<TnDevice>) run(Cmd1Enum.EG_TN_DEVICES_DISPLAY);
        return devices;
    }
}
