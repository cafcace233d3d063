/*
 * Adapts the generic ONU operations of BaseConfigureAdmin to one device family by turning each
 * operation into commands fetched from a CommandManager by Cmd1Enum ordinal and run through its
 * execute method. init must run first, because it stores the manager and registers the command
 * objects that the command-backed methods later look up. Most overrides call the superclass method
 * first, then execute one or more commands and cast the returned Object to the expected type.
 * Several operations combine commands. WAN reads fetch an index list and then each instance. GPON
 * serials are split into, or joined from, a prefix and a remainder. TR-069 settings are merged
 * from two reads. The PON type held by the OnuState singleton decides whether GPON-only or
 * EPON-only commands run or are skipped.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.util.ArrayList;

public final class ConfigureAdminA extends BaseConfigureAdmin {
    /**
     * Assigned only in init. Until then it is null, so any command-backed method called earlier
     * fails with a NullPointerException on getCmdByID.
     */
    private CommandManager manager;

    public ConfigureAdminA(final Context context, final Power.IPower power) {
        super(context, power);

    }

    /**
     * Registers all commands supported by this ONU type with the given manager.
     */
    @Override
    public void init(final CommandManager manager) {
        // A null argument returns before anything is stored or registered, so the previously
        // stored manager, possibly null, stays in use.
        if (null == manager) return;
        this.manager = manager;
        // Each command object registers itself with the manager. The methods below look these
        // commands up by Cmd1Enum ordinal, so they depend on this registration having happened on
        // the same manager.
        new CmdEGGetOpticalState().register(manager);
        new CmdEGGetOtherState().register(manager);

        new CmdEGetEponAuthStatus().register(manager);
        new CmdGGetGPONAuthStatus().register(manager);
        new CmdEGGetOpticalPower().register(manager);

        new CmdEGetPonMacStat().register(manager);
        new CmdGGetGemStatInfo().register(manager);

        new CmdEGGetITMSInfo().register(manager);

        new CmdESetMac().register(manager);
        new CmdEGetMac().register(manager);

        new CmdGSetSNPrefix().register(manager);
        new CmdGGetSNPrefix().register(manager);
        new CmdGSetSN().register(manager);
        new CmdGGetSN().register(manager);
        new CmdGSetSNPwd().register(manager);
        new CmdGGetSNPwd().register(manager);

        new CmdEGSetLoid().register(manager);
        new CmdEGSetLoidPwd().register(manager);
        new CmdEGGetXPONLoidAuthState().register(manager);
        new CmdEGGetXPONLoidAuthInfo().register(manager);

        new CmdEGSetTr069Oui().register(manager);
        new CmdEGSetTR069SN().register(manager);
        new CmdEGGetTR069OuiSN().register(manager);
        new CmdEGGetTR069Status().register(manager);

        new CmdEGGetWanIndex().register(manager);
        new CmdEGGetWanInstance().register(manager);
        new CmdEGCreateWan().register(manager);
        new CmdEGDelWanInstance().register(manager);

        new CmdEGReset().register(manager);
        new CmdEGReboot().register(manager);

        new CmdEGSetAuthName().register(manager);
        new CmdEGSaveDB().register(manager);
        new CmdEGSetTraceOAMOff().register(manager);
        new CmdEGSetTraceOAMOn().register(manager);
        new CmdEGSetTraceOMCIOff().register(manager);
        new CmdEGSetTraceOMCIOn().register(manager);
        new CmdEGSetTraceTR069Off().register(manager);
        new CmdEGSetTraceTR069On().register(manager);
        new CmdEGSetTraceTableListOn().register(manager);

        new CmdEGGetTR069ACSInfo().register(manager);
        new CmdEGSetTR069ACSInfo().register(manager);
        new CmdEGGetTR069RequetInfo().register(manager);
        new CmdEGSetTR069RequestInfo().register(manager);

        new CmdEGGetLANMode().register(manager);
        new CmdEGSetLANMode().register(manager);

        new CmdEGGetAcsRegisteStatus().register(manager);
        new CmdEGSetAcsRegiste().register(manager);
        new CmdEGHeartbeat().register(manager);
        new CmdEGSetOpticalMapping2Lan().register(manager);

        new CmdEGGetDeviceInfo().register(manager);
    }


    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        // Whatever execute returns is cast straight to LoidAuthInfo. A null result passes through
        // to the caller unchanged.
        Cmd cmdById = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_AUTH_INFO.ordinal());
        return (LoidAuthInfo) (manager.execute(cmdById));
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        String loid = loidAuthInfo.getLoid();
        String loidPwd = loidAuthInfo.getPassword();
        boolean loidResult = false;
        // pwdResult starts true, so skipping an empty or null password does not fail the call. For
        // example, a successful LOID write with password "" returns true.
        boolean pwdResult = true;
        Cmd setLoid = manager.getCmdByID(Cmd1Enum.EG_SET_LOID.ordinal());
        // The LOID is always written, even when it is empty. Only the password write is
        // conditional.
        loidResult = (boolean) manager.execute(setLoid, loid);
        if (!TextUtils.isEmpty(loidPwd)) {
            Cmd setPwd = manager.getCmdByID(Cmd1Enum.EG_SET_LOID_PWD.ordinal());
            pwdResult = (boolean) manager.execute(setPwd, loidPwd);
        }
        return loidResult && pwdResult;
    }

    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        // Answers false whatever the area code, so this device type never asks for an ITMS
        // restore.
        return false;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();

        Cmd cmdAuthStatus = manager.getCmdByID(Cmd1Enum.EG_GET_LOID_AUTH_STATE.ordinal());
        return (LoidAuthStatus) manager.execute(cmdAuthStatus);
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {

        // Rejects a WAN whose service model already exists among the WANs read from the device,
        // before any create command is sent.
        if (hasWanServiceModel(getWans(), wan)) {

            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        Cmd cmdCreate = manager.getCmdByID(Cmd1Enum.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) (manager.execute(cmdCreate, wan));

        if (errorNO != Wan.ErrorNO.SUCCESS) {
            return errorNO;
        } else {
            // After a reported success, the list is read back from the device. super.createWan is
            // given the first read-back WAN with the same service model, not the caller's object.
            // If none matches, SUCCESS is still returned and the superclass is not called.
            ArrayList<Wan> wans = getWans();
            if (null != wans && wans.size() != 0) {
                for (Wan temp : wans) {
                    if (temp.getServiceModel() == wan.getServiceModel()) {
                        super.createWan(temp);
                        break;
                    }
                }
            } else {
                // A reported success followed by an empty or null read-back list is reported as
                // FAIL.
                return Wan.ErrorNO.FAIL;
            }
        }

        return errorNO;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        // The superclass is notified before the device command runs, whatever the outcome.
        super.deleteWan(wan);

        Cmd cmdDelete = manager.getCmdByID(Cmd1Enum.EG_DEL_WAN_INSTANCE.ordinal());
        // The device deletes by interface name, so the Wan passed in must carry the name of an
        // existing instance. The boolean result is mapped to SUCCESS or FAIL.
        boolean result = (boolean) manager.execute(cmdDelete, wan.getInterfaceName());
        return result ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {

        // Modify is a delete followed by a create. A failed delete returns its error without
        // creating anything. A failed create after a successful delete leaves the WAN removed and
        // returns the create error. A create refused as FAIL_SERVICE_MODE_ALREADY_EXISTED is
        // possible if another WAN shares the service model.
        Wan.ErrorNO errorNO = deleteWan(wan);

        if (errorNO != Wan.ErrorNO.SUCCESS) {
            return errorNO;
        }

        return createWan(wan);
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();

        // Two steps are used: first the list of WAN index strings, then one instance read per
        // index.
        Cmd cmdGetIndexList = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INDEX.ordinal());
        @SuppressWarnings("unchecked")
        ArrayList<String> indexList = (ArrayList<String>) manager.execute(cmdGetIndexList);

        ArrayList<Wan> wans = new ArrayList<Wan>();
        Cmd cmdGetWanByIndex = manager.getCmdByID(Cmd1Enum.EG_GET_WAN_INSTANCE.ordinal());

        for (String index : indexList) {
            Wan wan = (Wan) (manager.execute(cmdGetWanByIndex, index));
            // Null instances are skipped, so the list can be shorter than the index list. For
            // example, indexes "1","2","3" with index "2" returning null yield two WANs. An empty
            // index list yields an empty list.
            if (null != wan) {
                wans.add(wan);
            }
        }

        return wans;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);

        // The simulation mode is written through the LAN-mode command, and read back through its
        // getter counterpart below.
        Cmd cmdSetLanMode = manager.getCmdByID(Cmd1Enum.EG_SET_LANMODE.ordinal());
        return (boolean) manager.execute(cmdSetLanMode, simulationMode);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        Cmd cmdGetLanMode = manager.getCmdByID(Cmd1Enum.EG_GET_LANMODE.ordinal());
        return (OnuConst.SimulationMode) manager.execute(cmdGetLanMode);
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        // No device command is sent. This type reports the PON type from its model name in
        // getPonType, and always answers true here.
        super.setPonType(ponType);
        return true;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();

        Cmd cmdGetDeviceInfo = manager.getCmdByID(Cmd1Enum.EG_GET_DEVICE_INFO.ordinal());
        return (DeviceInfo) manager.execute(cmdGetDeviceInfo);
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();

        // GPON reads GEM-port statistics. Every other state, including EPON, reads PON MAC
        // statistics.
        boolean isGPON = OnuState.getInstance().getPonType() == OnuConst.PonType.GPON;
        Cmd getWanStatistics = manager.getCmdByID((isGPON ? Cmd1Enum.G_GET_GEMSTAT_INFO : Cmd1Enum.E_GET_PON_MAC_STAT).ordinal());
        return (WanStatistics) manager.execute(getWanStatistics);
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        // On any non-GPON state it returns null before the superclass is called or any command
        // runs.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) return null;

        super.getGPONAuthInfo();
        Cmd gGetSNPrefix = manager.getCmdByID(Cmd1Enum.G_GET_SN_PREFIX.ordinal());
        String snPrefix = (String) manager.execute(gGetSNPrefix);
        Cmd gGetSN = manager.getCmdByID(Cmd1Enum.G_GET_SN.ordinal());
        String sn = (String) manager.execute(gGetSN);
        Cmd gGetSNPwd = manager.getCmdByID(Cmd1Enum.G_GET_SN_PWD.ordinal());
        String pwd = (String) manager.execute(gGetSNPwd);

        // The full serial is the prefix followed by the remainder. For example, "ABCD" and
        // "00001234" give "ABCD00001234". A null piece would be concatenated as the text "null".
        return new GponAuthInfo(snPrefix + sn, pwd);
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        // A non-GPON state returns false without writing anything.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) return false;

        super.setGPONAuthInfo(gponAuthInfo);

        String sn = gponAuthInfo.getSn();
        String password = gponAuthInfo.getPassword();

        // This is the inverse of getGPONAuthInfo: the first four characters become the prefix and
        // the rest the remainder. For example, "ABCD00001234" splits into "ABCD" and "00001234". A
        // serial shorter than four characters throws StringIndexOutOfBoundsException.
        String snPrefix = sn.substring(0, 4);
        String snEnd = sn.substring(4);

        Cmd gSetSNPrefix = manager.getCmdByID(Cmd1Enum.G_SET_SN_PREFIX.ordinal());
        // Both serial writes run even if the prefix write fails. Their results are only combined
        // at the end.
        boolean snPrefixResult = (boolean) manager.execute(gSetSNPrefix, snPrefix);
        Cmd gSetSNEnd = manager.getCmdByID(Cmd1Enum.G_SET_SN.ordinal());
        boolean snEndResult = (boolean) manager.execute(gSetSNEnd, snEnd);
        // An empty or null password is not written, and the result depends only on the two serial
        // writes.
        if (TextUtils.isEmpty(password)) return snPrefixResult && snEndResult;
        Cmd gSetSNPwd = manager.getCmdByID(Cmd1Enum.G_SET_SN_PWD.ordinal());
        boolean snPwdResult = (boolean) manager.execute(gSetSNPwd, password);

        return snPrefixResult && snEndResult && snPwdResult;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) return null;

        super.getGponAuthStatus();
        Cmd gGetAuthStatus = manager.getCmdByID(Cmd1Enum.G_GET_AUTHSTATUS.ordinal());
        return (GponAuthStatus) manager.execute(gGetAuthStatus);
    }

    //epon specific
    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        // The superclass is notified before the PON check, so it sees the call even when nothing
        // reaches the device.
        super.setEponAuthInfo(eponAuthInfo);

        // On GPON the MAC is not written and the call counts as success. Any other state writes
        // the MAC.
        if (OnuState.getInstance().getPonType() == OnuConst.PonType.GPON) return true;

        Cmd eSetMac = manager.getCmdByID(Cmd1Enum.E_SET_MAC.ordinal());
        return (boolean) manager.execute(eSetMac, eponAuthInfo.getMac());
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // Unlike getEponAuthStatus, there is no PON-type check here, so the MAC is read on GPON
        // devices too.
        Cmd eGetMac = manager.getCmdByID(Cmd1Enum.E_GET_MAC.ordinal());
        String mac = (String) manager.execute(eGetMac);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        // Returns null unless the state is exactly EPON, so an unset PON type also yields null.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) return null;

        super.getEponAuthStatus();
        Cmd eGetAuthstatus = manager.getCmdByID(Cmd1Enum.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) manager.execute(eGetAuthstatus);
    }

    //epon+gpon
    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);
        // The ACS settings and the connection-request credentials go in two commands, the
        // counterparts of the two read in getItmsConfig.
        Cmd cmdA = manager.getCmdByID(Cmd1Enum.EG_SET_TR069ACS_INFO.ordinal());
        // If the ACS write fails, it returns false before the request credentials are sent.
        if (!(boolean) manager.execute(cmdA, config)) return false;
        Cmd cmdB = manager.getCmdByID(Cmd1Enum.EG_SET_TR069REQUEST_INFO.ordinal());
        return (boolean) manager.execute(cmdB, config);
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        // The ACS read supplies the object that is returned. Only the request user and password
        // are taken from the second read, and any other field of that read is dropped. A null from
        // either read ends in a NullPointerException.
        Cmd cmdA = manager.getCmdByID(Cmd1Enum.EG_GET_TR069ACS_INFO.ordinal());
        Tr069Config configA = (Tr069Config) manager.execute(cmdA);
        Cmd cmdB = manager.getCmdByID(Cmd1Enum.EG_GET_TR069REQUEST_INFO.ordinal());
        Tr069Config configB = (Tr069Config) manager.execute(cmdB);

        configA.setRequestUser(configB.getRequestUser());
        configA.setRequestPassword(configB.getRequestPassword());

        return configA;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        Cmd egGetOpticalPower = manager.getCmdByID(Cmd1Enum.EG_GET_OPTICAL_POWER.ordinal());
        return (OpticalPower) manager.execute(egGetOpticalPower);
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        Cmd egGetOpticalState = manager.getCmdByID(Cmd1Enum.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) manager.execute(egGetOpticalState);
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        Cmd egGetOtherLinkState = manager.getCmdByID(Cmd1Enum.EG_GET_OTHER_LINK_STATE.ordinal());
        return (OtherStatistics) manager.execute(egGetOtherLinkState);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        Cmd egGetItmsStatus = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_STATUS.ordinal());
        return (ItmsStatus) manager.execute(egGetItmsStatus);
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        Cmd egReset = manager.getCmdByID(Cmd1Enum.EG_RESET.ordinal());
        // The result of the reset command is ignored.
        manager.execute(egReset);
        // It waits five seconds after sending the reset and then always reports true. An interrupt
        // during the wait propagates as InterruptedException.
        Thread.sleep(5000);
        return true;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        Cmd egReboot = manager.getCmdByID(Cmd1Enum.EG_REBOOT.ordinal());
        // The result is cast to Boolean and auto-unboxed for the return.
        return (Boolean) manager.execute(egReboot);
    }

    @Override
    public boolean map2LanOn() throws IOException, InterruptedException {
        super.map2LanOn();
        Cmd egMap2Lan = manager.getCmdByID(Cmd1Enum.EG_SET_OPTICAL_MAPPING_2_LAN.ordinal());
        // The mapping is always switched on; this method never sends false.
        return (boolean) manager.execute(egMap2Lan, true);
    }

    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_ACS_REGISTE.ordinal());
        // The whole LoidAuthInfo is passed to the registration command as its single argument.
        return (boolean) manager.execute(cmd, loidAuthInfo);
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_HEARTBEAT.ordinal());
        return (boolean) manager.execute(cmd);
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        // Adds nothing to the superclass decision.
        return super.isNeedSetConfig();
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        // The PON type comes from the ITMS info read, not from OnuState or setPonType.
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo result = (ItmsAuthInfo) manager.execute(cmd);
        // The PON type is derived from the reported model name
        if (result.modelName.contains("X460")) return OnuConst.PonType.EPON;
        return OnuConst.PonType.GPON;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_GET_ITMS_INFO.ordinal());
        // The two reads are merged. Serial number and OUI come from the TR-069 OUI/SN read, and
        // every other field from the ITMS info read.
        ItmsAuthInfo result = (ItmsAuthInfo) manager.execute(cmd);
        Cmd cmd2 = manager.getCmdByID(Cmd1Enum.EG_GET_TR069_OUISN.ordinal());
        ItmsAuthInfo result2 = (ItmsAuthInfo) manager.execute(cmd2);
        result.serialNumber = result2.serialNumber;
        result.manufacturerOUI = result2.manufacturerOUI;
        return result;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        // If any of the three descriptive fields is empty, all three are replaced with the
        // device's values, even the non-empty ones. The caller's object is modified in place
        // before the superclass sees it.
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo.softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo tempItmsAuthInfo = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = tempItmsAuthInfo.hardwareVersion;
            itmsAuthInfo.softwareVersion = tempItmsAuthInfo.softwareVersion;
            itmsAuthInfo.modelName = tempItmsAuthInfo.modelName;
        }
        super.setItmsAuthInfo(itmsAuthInfo);
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;
        // OUI and serial number are both required. If either is empty, it returns false without
        // sending a command.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) return false;
        Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_SET_TR069_OUI.ordinal());
        boolean ouiResult = (boolean) manager.execute(cmd, oui);
        // The serial is written only after the OUI write succeeds, so a failed OUI write leaves
        // the serial untouched.
        if (!ouiResult) return false;
        Cmd cmd2 = manager.getCmdByID(Cmd1Enum.EG_SET_TR069_SN.ordinal());
        return (boolean) manager.execute(cmd2, sn);
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        // This type supplies no LLID data and always returns null.
        return null;
    }

    @Override
    public int getRate() {
        // A fixed value of 100 for this device type; no command is sent.
        return 100;
    }
}
