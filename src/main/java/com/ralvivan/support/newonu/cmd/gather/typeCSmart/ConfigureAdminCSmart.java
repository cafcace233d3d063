/*
 * Runs this ONU type's configuration operations by name. init registers the device's commands in
 * the CommandManager, and each getter or setter calls run, which turns a Cmd1Enum name into an id
 * through id() and has the manager send the command and parse the reply. Most methods cast the
 * parse result to their return type, so each command's parser decides the value's type. The shared
 * operations in HisenseConfigureAdmin use the same registry, so init must finish before any of
 * them is called.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.content.Context;

import com.ralvivan.support.newonu.cmd.gather.typeC.HisenseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Wan;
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
public final class ConfigureAdminCSmart extends HisenseConfigureAdmin {

    public ConfigureAdminCSmart(final Context context, final Power.IPower power) {
        super(context, power);
    }

    @Override
    public void init(final CommandManager manager) {
        // A null manager returns at once and registers nothing, leaving the field as it was, so
        // run keeps using the earlier manager, or none on a new object.
        if (null == manager) return;
        // The field is HisenseConfigureAdmin's, and its run and shared getters read it, so it is
        // set before registering.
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

        // The CWMP entry and device account commands serve HisenseConfigureAdmin.getItmsStatus,
        // and the optical, PON counter, VoIP table and DHCP state commands serve its other shared
        // getters; if one is left out, the getter that runs it fails, because the manager finds no
        // command for its id.
        new CmdEGGetEntryCwmp().register(manager);
        new CmdEGGetEntryDeviceAccount().register(manager);
        new CmdEGGetACSRegisterStatusTR069Conn().register(manager);
        new CmdEGHeartbeat().register(manager);

        new CmdEGGetPonState().register(manager);
        new CmdEGGetSfpMode().register(manager);
        new CmdEGGetPonRTXStatic().register(manager);
        // Both counter commands are needed, because getWanStatistics falls back to the second when
        // the first counts no packets.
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

@Override
    protected int id(String name) {
        // Enum.valueOf throws IllegalArgumentException for a name not in Cmd1Enum. The ordinal is
        // the registry key, so a lookup matches only while each command registers under its
        // constant's ordinal.
        return Cmd1Enum.valueOf(name).ordinal();
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        return (LoidAuthInfo) run("EG_GET_XPON_LOID_AUTH_INFO");
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        return (LoidAuthStatus) run("EG_GET_XPON_LOID_AUTH_STATUS");
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        // The base MAC reply is cast to String and wrapped as the EPON auth info.
        return new EponAuthInfo((String) run("E_GET_BASE_MAC"));
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return (String) run("EG_GET_CMCC_GPON_ONU_PASSWORD");
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        DeviceInfo info = (DeviceInfo) run("EG_GET_DEVICE_INFO_EXTENDVER");
        // The PON type is filled from the OnuState singleton, overwriting whatever the parser set.
        info.ponType = OnuState.getInstance().getPonType();
        return info;
    }

    /**
     * Only the serial number can be read on this type.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        // Fields other than the serial number keep whatever ItmsAuthInfo's constructor gives them.
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.serialNumber = (String) run("EG_GET_DEVICE_INFO_SERIALNM");
        return info;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        LLIDReleated llid = new LLIDReleated();
        llid.tconts = (String) run("EG_GET_TCONTS");
        return llid;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        // The unchecked cast checks only that the result is an ArrayList; its elements are not
        // checked as Wan until they are read.
        @SuppressWarnings("unchecked")
        ArrayList<Wan> wans = (ArrayList<Wan>) run("EG_GET_WAN_INFO");
        return wans;
    }

    /**
     * The WAN, found by its index, takes the VLAN of wan, then its PPPoE account or static
     * address; the first change the device refuses is returned.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // The base class's modifyWan runs first and its result is dropped; only the device
        // commands below decide the outcome.
        super.modifyWan(wan);
        Wan.ErrorNO errorNO = (Wan.ErrorNO) run("EG_MODI_WAN_VLAN", wan);
        // A refused VLAN change stops here, so no account or address is sent.
        if (errorNO != Wan.ErrorNO.SUCCESS) return errorNO;
        if (wan.getNetModel() == Wan.NetModel.PPPOE) return (Wan.ErrorNO) run("EG_MODI_WAN_PPPOE", wan);
        if (wan.getNetModel() == Wan.NetModel.STATIC) return (Wan.ErrorNO) run("EG_MODI_WAN_STATICIP", wan);
        // Net models other than PPPoE and static need no second command and return the VLAN step's
        // SUCCESS. For example, a STATIC wan whose VLAN is accepted returns what
        // EG_MODI_WAN_STATICIP's parser gives.
        return errorNO;
    }

    /**
     * The stage is read from the TR-069 WAN's connection state.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        return (AcsRegStatus.RegisterProcess) run("EG_GET_TR069ACS_REGISTER_CONN");
    }

    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        // Any registration state other than REGISTER_CHANNEL_OK counts as not connected, and each
        // call sends the command again.
        return getRegisterStatus().getRegisterState() == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        // The base heartbeat's result is ignored; the device's answer decides the return.
        return (boolean) run("EG_HEARTBEAT");
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<WlanInfo> infos = (List<WlanInfo>) run("EG_WLAN_INFO_DISPLAY");
        return infos;
    }

    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        // The (boolean) cast unboxes a Boolean, so this command's parser must return one, and a
        // null result throws NullPointerException; the same holds for the other boolean getters.
        return (boolean) run("EG_WLAN_AP_DIAPALY");
    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        return (boolean) run("EG_WLAN_WPS_ENABLE_DISPLAY");
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        return (boolean) run("EG_WLAN_WPS_MODE_DISPLAY");
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<WirelessDevice> devices = (List<WirelessDevice>) run("EG_WLAN_WIRELESS_DEVICES_DISPLAY");
        return devices;
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<TnDevice> devices = (List<TnDevice>) run("EG_TN_DEVICES_DISPLAY");
        return devices;
    }
}
