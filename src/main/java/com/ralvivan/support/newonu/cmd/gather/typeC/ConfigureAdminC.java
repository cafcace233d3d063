/*
 * Answers ONU operations by running commands by name through the manager field and run inherited
 * from HisenseConfigureAdmin. init must be called first with a non-null manager, since it stores
 * that manager and registers every command. id maps a name to its Cmd1Enum ordinal with valueOf,
 * so a name not in the enum throws IllegalArgumentException instead of yielding -1. The
 * PON-specific getters check the PON type recorded in the OnuState singleton. Unlike type B, most
 * operations here do not call the base class.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.io.IOException;
import java.util.List;

/**
 * ONU type C (Hisense, EcoNet chip) configuration: tcapi tables, prolinecmd and ponmgr. Each
 * operation runs its commands through the manager given to init; what the device has no command
 * for stays with the base class.
 */
public final class ConfigureAdminC extends HisenseConfigureAdmin {

    public ConfigureAdminC(final Context context, final Power.IPower power) {
        super(context, power);
    }

    @Override
    public void init(final CommandManager manager) {
        // A null manager is ignored and leaves any earlier manager and registrations in place.
        if (null == manager) return;
        this.manager = manager;
        // init is not final and registers its commands directly, so the whole command set is fixed
        // by this list.
        new CmdEGGetDhcpServerState().register(manager);
        new CmdEGGetEntryCwmp().register(manager);
        new CmdEGGetEntryDeviceAccount().register(manager);
        new CmdEGGetExtendVer().register(manager);
        new CmdEGGetOperator().register(manager);
        new CmdEGGetItmsAuthInfo().register(manager);
        new CmdEGGetManufacturerOUI().register(manager);
        new CmdEGGetSerialNM().register(manager);
        new CmdEGGetItmsConfig().register(manager);

        new CmdEGGetLLID().register(manager);
        new CmdEGGetTCONTS().register(manager);
        new CmdEGGetGEMPORT().register(manager);

        new CmdEGGetLanMode().register(manager);
        new CmdEGGetWanDhcpRealyState().register(manager);
        new CmdEGSetWanDhcpRealyState().register(manager);
        new CmdEGSetWanDhcpServerState().register(manager);

        new CmdEGGetOpticalPower().register(manager);
        new CmdEGGetOtherState().register(manager);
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
        new CmdEGSetVoipH248EpheTermIDNum().register(manager);

        new CmdEGSetXPONLOIDAuthInfoLoid().register(manager);
        new CmdEGSetXPONLOIDAuthInfoPwd().register(manager);
        new CmdEGetEponAuthStatus().register(manager);
        new CmdGGetGPONAuthStatus().register(manager);
        new CmdGGetGPONRegStatus().register(manager);
        new CmdGGetGPONSN().register(manager);
        new CmdGSetGPONSN().register(manager);
        new CmdGGetGPONPassword().register(manager);
        new CmdGSetGPONPassword().register(manager);

        new CmdEGTFTPUpdateSoftVersion().register(manager);
    }

@Override
    protected int id(String name) {
        // An exact, case-sensitive name match. An unknown name throws IllegalArgumentException,
        // and a null name throws NullPointerException.
        return Cmd1Enum.valueOf(name).ordinal();
    }

    /**
     * The LOID commands write the node of the PON type recorded in OnuState; the password is sent
     * only when it is not empty.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        // The LOID is written first and its result kept. Each reply is unboxed to a primitive
        // boolean.
        boolean result = (boolean) run("EG_SET_XPON_LOID_AUTH_INFO_LOID", loidAuthInfo.getLoid());
        if (TextUtils.isEmpty(loidAuthInfo.getPassword())) return result;
        // The password write runs even if the LOID write failed, and both must succeed for true.
        return (boolean) run("EG_SET_XPON_LOID_AUTH_INFO_PWD", loidAuthInfo.getPassword()) && result;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        // Unlike type B, the object is built whatever the SN is. The password comes through
        // getGponPassword, so it has no base-class fallback.
        return new GponAuthInfo((String) run("G_GET_GPON_SN"), getGponPassword());
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        // The SN is written first. An empty password sends no password command, so ("SN", "")
        // returns only the SN write's result.
        boolean result = (boolean) run("G_SET_GPON_SN", gponAuthInfo.getSn());
        if (TextUtils.isEmpty(gponAuthInfo.getPassword())) return result;
        // Goes through setGponPassword, so the base class also records the password. Both writes
        // must succeed for true.
        return setGponPassword(gponAuthInfo.getPassword()) && result;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        // No base-class fallback: the command's answer is returned as is.
        return (String) run("G_GET_GPON_PASSWORD");
    }

    @Override
    public boolean setGponPassword(String s) throws IOException, InterruptedException {
        // The base class records the password before the device write. The result is only the
        // device's answer.
        super.setGponPassword(s);
        return (boolean) run("G_SET_GPON_PASSWORD", s);
    }

    /**
     * The link state comes from XPON_Common, the O1-O7 state and ONU ID from ponmgr.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        // Returns null without sending anything unless the recorded PON type is GPON.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) return null;
        GponAuthStatus auth = (GponAuthStatus) run("G_GET_AUTHSTATUS");
        GponAuthStatus reg = (GponAuthStatus) run("G_GET_GPON_REG");
        // The registration result is returned with the link state from the first query copied in.
        // Both commands must yield objects here.
        reg.setRegisterAuthState(auth.getRegisterAuthState());
        return reg;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) return null;
        // Returns null without sending anything unless the recorded PON type is EPON.
        return (EponAuthStatus) run("E_GET_AUTHSTATUS");
    }

    /**
     * The operator is taken from the extend version when it names one, else from the PON
     * capability table.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        DeviceInfo info = (DeviceInfo) run("EG_GET_DEVICE_INFO_EXTENDVER");
        // The operator query runs only when the extend version left the operator null.
        if (info.operator == null) info.operator = ((DeviceInfo) run("EG_GET_DEVICE_INFO_OPERATOR")).operator;
        // The PON type comes from recorded state, not from either device reply.
        info.ponType = OnuState.getInstance().getPonType();
        return info;
    }

    /**
     * DeviceInfo gives model and versions; the OUI and serial number are read on their own.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        // The object built by one command keeps its model and versions, and then two fields are
        // overwritten by separate queries.
        ItmsAuthInfo info = (ItmsAuthInfo) run("EG_GET_DEVICE_INFO_ITMSAUTHINFO");
        info.manufacturerOUI = (String) run("EG_GET_CPE_MANUFACTUREROUI");
        info.serialNumber = (String) run("EG_GET_DEVICE_INFO_SERIALNM");
        return info;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        // The whole TR-069 configuration comes from one command, with no base-class involvement.
        return (Tr069Config) run("EG_GET_ITMSCONFIG");
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        // Both optical powers come from a single command.
        return (OpticalPower) run("EG_GET_DDMI1");
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        // Temperature, voltage and bias come from a single command.
        return (OtherStatistics) run("EG_GET_DDMI2");
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        // All three values are queried whatever the PON type. Each field holds what its command
        // returns.
        LLIDReleated llid = new LLIDReleated();
        llid.llid = (String) run("EG_GET_LLID");
        llid.tconts = (String) run("EG_GET_TCONTS");
        llid.gemPorts = (String) run("EG_GET_GEMPORT");
        return llid;
    }

    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        @SuppressWarnings("unchecked")
        List<RawWan> wans = (List<RawWan>) run("EG_GET_LANMODE");
        return wans;
    }

    /**
     * @param wanIndex the WAN's tcapi node, e.g. Wan_PVC0_Entry0
     */
    @Override
    public boolean setWanDhcpServerState(String wanIndex, boolean enable) throws IOException, InterruptedException {
        // The tcapi node and the flag are passed unchanged. The reply is unboxed to a boolean.
        return (boolean) run("EG_SET_WAN_DHCP_STATE", wanIndex, enable);
    }

    @Override
    public boolean setWanDhcpRealyState(String wanIndex, boolean enable) throws IOException, InterruptedException {
        return (boolean) run("EG_SET_WAN_DHCP_REALY_STATE", wanIndex, enable);
    }

    /**
     * Only the number of H.248 ephemeral terminations can be written.
     */
    @Override
    public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
        // The whole VoIP object is passed, and the command picks the field it writes.
        return (boolean) run("EG_SET_VOIDH248_EPHEMERALTERMIDNUM", voip);
    }

    /**
     * TFTP upgrade: the ONU fetches its image (always tclinux.bin) from the server at ip.
     *
     * @param fileName not used, the ONU's image name is fixed
     */
    @Override
    public boolean update(String fileName, String ip) throws IOException, InterruptedException {
        // Only the server address reaches the command. fileName is ignored.
        return (boolean) run("EG_TFTP_UPDATE_VERSION", ip);
    }
}
