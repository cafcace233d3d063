/*
 * Maps the ONU operations onto device commands looked up by name. Each name becomes an id through
 * idOf, the manager stored by init returns the command for that id, and the command's parsed reply
 * is cast to the bean the operation returns. init must be called with a non-null manager before
 * any operation, because run reads the manager field. PON-specific operations branch on the PON
 * type recorded in the OnuState singleton, so the choice between an E_ and a G_ command follows
 * that shared state rather than a query to the device.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.BaseConfigureAdmin;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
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
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ONU type B (Broadcom) configuration, shared by the Broadcom families B and B-Bosa. Each
 * operation first calls the base class, then runs the family's command of the named Cmd1Enum
 * constant. Where the family has no such command the operation keeps the base class's answer
 * (null, false or the stored record); typeBBosa.ConfigureAdminBBosa registers its own commands.
 */
public class ConfigureAdminB extends BaseConfigureAdmin {
    private static final String TAG = "ConfigureAdminB";
    /**
     * Set only by init and read by every run call. If it is still null when an operation runs,
     * that operation fails before any command is sent.
     */
    private CommandManager manager;

    public ConfigureAdminB(final Context context, final Power.IPower power) {
        super(context, power);
    }

    /**
     * init is final but calls the overridable register, so a subclass changes only the command set
     * while the manager is still stored here.
     */
    @Override
    public final void init(final CommandManager manager) {
        // A null manager is ignored and leaves any earlier manager in place.
        if (null == manager) return;
        this.manager = manager;
        register(manager);
    }

    /**
     * Registers all commands supported by this ONU type with the given manager.
     */
    protected void register(final CommandManager manager) {
        // Only these commands are registered. For any other operation name, run has a command only
        // if the manager returns one for that id. Without one, run yields null, so getters return
        // null and runSet returns false.
        new CmdEGCreateWan().register(manager);
        new CmdEGDelWanInstance().register(manager);
        new CmdEGGetAcsRegisterStatusResult().register(manager);
        new CmdEGGetAreaCode().register(manager);
        new CmdEGGetBaseMac().register(manager);
        new CmdEGGetBias().register(manager);
        new CmdEGGetCPEHardwareVersion().register(manager);
        new CmdEGGetCPEManufacturer().register(manager);
        new CmdEGGetCPEManufacturerOUI().register(manager);
        new CmdEGGetCPEModelName().register(manager);
        new CmdEGGetCPEProductClass().register(manager);
        new CmdEGGetCPESN().register(manager);
        new CmdEGGetCPESoftwareVersion().register(manager);
        new CmdEGGetDevInfo().register(manager);
        new CmdEGGetIsResetBoot().register(manager);
        new CmdEGGetLaserRx().register(manager);
        new CmdEGGetLaserTx().register(manager);
        new CmdEGGetLoidAuth().register(manager);
        new CmdEGGetLoidInfo().register(manager);
        new CmdEGGetMappingLan().register(manager);
        new CmdEGGetRate().register(manager);
        new CmdEGGetSimulationMode().register(manager);
        new CmdEGGetTAccessType().register(manager);
        new CmdEGGetTR069ACSConnectionRequestPassword().register(manager);
        new CmdEGGetTR069ACSConnectionRequestUsername().register(manager);
        new CmdEGGetTR069ACSPassword().register(manager);
        new CmdEGGetTR069ACSURL().register(manager);
        new CmdEGGetTR069ACSUsername().register(manager);
        new CmdEGGetTR069StatusConnReqState().register(manager);
        new CmdEGGetTR069StatusInformState().register(manager);
        new CmdEGGetTR069StatusIssuedResult().register(manager);
        new CmdEGGetTemperature().register(manager);
        new CmdEGGetVoltage().register(manager);
    }

    /**
     * @return the id of the family's command with that Cmd1Enum name, -1 when it has none
     */
    protected int idOf(String name) {
        // Uses the ordinal of the Cmd1Enum constant with that exact name as the command id. For
        // example, the enum's third constant gives id 2. A subclass overrides this to resolve the
        // same names against its own enum, whose ordinals may differ.
        return ordinalOf(Cmd1Enum.class, name);
    }

    protected static <E extends Enum<E>> int ordinalOf(Class<E> cmd1Enum, String name) {
        // Linear scan with a case-sensitive name match. An unknown name returns -1 instead of
        // throwing, as Enum.valueOf would.
        for (E e : cmd1Enum.getEnumConstants()) {
            if (e.name().equals(name)) return e.ordinal();
        }
        return -1;
    }

    /**
     * @return the command's parsed reply, null when the family has no such command
     */
    private Object run(String name, Object... args) throws IOException, InterruptedException {
        // The type of the result depends on the command's own parser, so each caller casts it to
        // the bean it expects.
        Cmd cmd = manager.getCmdByID(idOf(name));
        return cmd == null ? null : manager.execute(cmd, args);
    }

    private boolean runSet(String name, Object... args) throws IOException, InterruptedException {
        // Boolean.TRUE.equals turns a null result (no command) or a non-Boolean result into false.
        // It never throws.
        return Boolean.TRUE.equals(run(name, args));
    }

    private static boolean isPonType(OnuConst.PonType ponType) {
        // Compares against the PON type stored in OnuState, not a value read from the device, so
        // the result is only as current as whatever last recorded that state.
        return OnuState.getInstance().getPonType() == ponType;
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        // The base result is discarded. The caller gets only the command's parsed reply, which is
        // null when the family has no such command.
        super.getLoidAuthInfo();
        return (LoidAuthInfo) run("EG_GET_LOID_INFO");
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        return runSet("EG_SET_LOID_PWD", loidAuthInfo);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        // A family with a per-PON-type query uses it; otherwise the shared one.
        Object status = run(isPonType(OnuConst.PonType.GPON) ? "G_GET_LOID_AUTH" : "E_GET_LOID_AUTH");
        // The per-PON-type query runs first. If it returns null, the shared EG_ query runs. For
        // example, on a GPON device without G_GET_LOID_AUTH, the answer comes from
        // EG_GET_LOID_AUTH.
        return (LoidAuthStatus) (status != null ? status : run("EG_GET_LOID_AUTH"));
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // The device command runs before the base class is told, so the local record gains the WAN
        // only when the device reports SUCCESS.
        Wan.ErrorNO errorNO = (Wan.ErrorNO) run("EG_CREATE_WAN", wan);
        // The device does not list its WANs, so the created one is stored as given.
        if (errorNO == Wan.ErrorNO.SUCCESS) super.createWan(wan);
        // A missing command (null) is reported as FAIL, so callers never receive null.
        return errorNO == null ? Wan.ErrorNO.FAIL : errorNO;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        // The base class removes the WAN before the device is asked. The local record therefore
        // drops it even when the device command then fails.
        super.deleteWan(wan);
        // The device identifies the WAN to delete only by its interface name.
        Wan.ErrorNO errorNO = (Wan.ErrorNO) run("EG_DEL_WAN", wan);
        return errorNO == null ? Wan.ErrorNO.FAIL : errorNO;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // A modify is a delete followed by a create, as for type A.
        Wan.ErrorNO errorNO = deleteWan(wan);
        // A failed delete returns its own error code, and the create is not attempted. If the
        // delete succeeds but the create fails, the WAN stays deleted.
        if (errorNO != Wan.ErrorNO.SUCCESS) {
            return errorNO;
        }
        return createWan(wan);
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        // The base class records the mode first. The return value reflects only the device
        // command, and is false when there is none.
        return runSet("EG_SET_SIMULATION_MODE", simulationMode);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        return (OnuConst.SimulationMode) run("EG_GET_SIMULATION_MODE");
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Only the base class records the PON type; nothing is sent to the device.
        super.setPonType(ponType);
        // Always reports success, because there is no device command that could fail.
        return true;
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        // A null access type (no command) falls through to GPON. The match ignores case, so "epon"
        // and "10G-EPON" give EPON, while "GPON" or "XG-PON" give GPON.
        String accessType = (String) run("EG_GET_ACCESS_TYPE");
        // Any access type other than EPON is treated as GPON.
        return accessType != null && accessType.toUpperCase(Locale.ENGLISH).contains("EPON") ? OnuConst.PonType.EPON : OnuConst.PonType.GPON;
    }

    /**
     * The version output gives the PON type and versions; the province gives area and operator.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        // The area fields in the version output are overwritten by the province query. Both
        // commands must yield results here, because their objects are read without a null check.
        DeviceInfo info = (DeviceInfo) run("EG_GET_DEV_INFO");
        AreaCodeInfo area = (AreaCodeInfo) run("EG_GET_AREA_CODE");
        // The area code is stored through its toString, and the operator as its enum constant
        // name.
        info.areaCode = area.getAreaCode().toString();
        info.operator = area.getOperator().name();
        return info;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        // A fresh object is filled by five separate queries. Any value whose command is missing
        // stays null.
        ItmsAuthInfo info = new ItmsAuthInfo();
        info.manufacturerOUI = (String) run("EG_GET_CPE_MANUFACTUREROUI");
        info.serialNumber = (String) run("EG_GET_CPE_SN");
        info.modelName = (String) run("EG_GET_CPE_MODELNAME");
        info.hardwareVersion = (String) run("EG_GET_CPE_HARDWAREVERSION");
        info.softwareVersion = (String) run("EG_GET_CPE_SOFTWAREVERSION");
        return info;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        // Only GPON has these values.
        if (!isPonType(OnuConst.PonType.GPON)) return null;
        super.getGPONAuthInfo();
        String sn = (String) run("G_GET_GPON_SN");
        // The password is queried only after a serial number was read. With no SN the whole result
        // is null.
        return sn == null ? null : new GponAuthInfo(sn, (String) run("G_GET_GPON_PASSWORD"));
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        if (!isPonType(OnuConst.PonType.GPON)) return false;
        super.setGPONAuthInfo(gponAuthInfo);
        // Both are sent even if the SN write fails; an empty password is cleared on the device.
        boolean snResult = runSet("G_SET_GPON_SN", gponAuthInfo.getSn());
        boolean pwdResult = runSet("G_SET_GPON_PASSWORD", gponAuthInfo.getPassword());
        // Succeeds only if both writes report success.
        return snResult && pwdResult;
    }

    @Override
    public boolean setGponPassword(String s) throws IOException, InterruptedException {
        super.setGponPassword(s);
        // The base class records the password first. The result is the device's answer, and false
        // when there is no command.
        return runSet("G_SET_GPON_PASSWORD", s);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        String password = (String) run("G_GET_GPON_PASSWORD");
        // Falls back to the base class's password only when the device has no read command.
        return password != null ? password : super.getGponPassword();
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        if (!isPonType(OnuConst.PonType.GPON)) return null;
        super.getGponAuthStatus();
        // The result is null on a non-GPON device or when the command is missing.
        return (GponAuthStatus) run("G_GET_GPON_REG");
    }

    /**
     * EPON authenticates by the ONU's base MAC.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // Wraps whatever the command returns, so a missing command yields an EponAuthInfo holding
        // null, not a null result.
        return new EponAuthInfo((String) run("EG_GET_BASE_MAC"));
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        if (!isPonType(OnuConst.PonType.EPON)) return null;
        super.getEponAuthStatus();
        return (EponAuthStatus) run("E_GET_EPON_REG");
    }

    /**
     * EPON: the LLID; GPON: the alloc id of each T-CONT.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        // Only EPON reads the LLID. Any other recorded PON type takes the T-CONT path below.
        if (isPonType(OnuConst.PonType.EPON)) {
            String llid = (String) run("E_GET_PON_INFO_LLID");
            if (llid == null) return null;
            LLIDReleated releated = new LLIDReleated();
            releated.llid = llid;
            return releated;
        }
        String count = (String) run("G_GET_PON_TCONT_COUNT");
        if (count == null) return null;
        List<String> allocIds = new ArrayList<>();
        // The count reply must be a decimal integer, or parseInt throws. T-CONT indices start at
        // 1. For example, count "2" queries indices "1" and "2", and the two alloc ids are joined
        // as "a, b".
        for (int i = 1; i <= Integer.parseInt(count); i++) {
            allocIds.add((String) run("G_GET_PON_TCONT_ALLOCID", String.valueOf(i)));
        }
        LLIDReleated releated = new LLIDReleated();
        releated.tconts = TextUtils.join(", ", allocIds);
        return releated;
    }

    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);
        // The && short-circuits in this order: URL, ACS user, ACS password, request user, request
        // password. The first failed write stops the rest from being sent, so some fields may
        // already be written when false is returned.
        return runSet("EG_SET_TR069ACS_URL", config.getUrl())
                && runSet("EG_SET_TR069ACS_USERNAME", config.getAcsUser())
                && runSet("EG_SET_TR069ACS_PASSWORD", config.getAcsPassword())
                && runSet("EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME", config.getRequestUser())
                && runSet("EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD", config.getRequestPassword());
    }

    /**
     * Values the family cannot read stay null.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        Tr069Config config = new Tr069Config();
        // Each field is read on its own. A missing read command leaves only that field null.
        config.setUrl((String) run("EG_GET_TR069ACS_URL"));
        config.setAcsUser((String) run("EG_GET_TR069ACS_USERNAME"));
        config.setAcsPassword((String) run("EG_GET_TR069ACS_PASSWORD"));
        config.setRequestUser((String) run("EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME"));
        config.setRequestPassword((String) run("EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD"));
        return config;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        ItmsStatus.InformState informState = (ItmsStatus.InformState) run("EG_GET_TR069_STATUS_INFORM");
        // Without an inform state the whole status is null. The issue result and
        // connection-request state may still be null individually.
        if (informState == null) return null;
        return new ItmsStatus(informState,
                (ItmsStatus.IssueResult) run("EG_GET_TR069_STATUS_ISSUERESULT"),
                (ItmsStatus.ConnReqState) run("EG_GET_TR069_STATUS_CONNREQSTATE"));
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        // The result is null when the family has no command for the register result.
        return (AcsRegStatus.RegisterProcess) run("EG_GET_TR069_REGISTER_STATUS_RESULT");
    }

    /**
     * Configuration is needed when the ONU started from a factory reset.
     */
    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        super.isNeedSetConfig();
        // A missing command or non-Boolean reply counts as "no configuration needed".
        return Boolean.TRUE.equals(run("EG_GET_IS_RESET_CONFIG_BOOT"));
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OpticalPower power = new OpticalPower();
        // Transmit power is read before receive power. Either stays null when its command is
        // missing.
        power.setTxPower((String) run("EG_GET_LASER_TX"));
        power.setRxPower((String) run("EG_GET_LASER_RX"));
        return power;
    }

    /**
     * Without light the received power reads "NA".
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        // A null reply (no command) does not equal "NA", so without a receive-power command the
        // link is reported as connected.
        return !"NA".equals(run("EG_GET_LASER_RX"));
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OtherStatistics statistics = new OtherStatistics();
        // Three independent reads. A missing command leaves that statistic null.
        statistics.setTemperature((String) run("EG_GET_TEMPERATURE"));
        statistics.setVoltage((String) run("EG_GET_VOLTAGE"));
        statistics.setBias((String) run("EG_GET_BIAS"));
        return statistics;
    }

    /**
     * Mirrors the optical side's traffic to the LAN port the device reports.
     */
    @Override
    public boolean map2LanOn() throws IOException, InterruptedException {
        super.map2LanOn();
        // The mapping is attempted only when a LAN port was read. Without one, false is returned
        // and no set command is run.
        String lan = (String) run("EG_GET_MAPPING_LAN");
        return lan != null && runSet("EG_SET_OPTICAL_MAPPING_TO_LAN", lan);
    }

    /**
     * Upgrades the ONU's software over TFTP.
     *
     * @param fileName file on the TFTP server
     * @param serverIp the TFTP server
     */
    @Override
    public boolean update(String fileName, String serverIp, OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.update(fileName, serverIp, ponType);
        // The arguments reach the command in this order: PON type, file name, server IP.
        return runSet("EG_TFTP_UPDATE_VERSION", ponType, fileName, serverIp);
    }

    /**
     * Starts capturing the ONU's OMCI messages (GPON).
     */
    public boolean setOmciDebug() throws IOException, InterruptedException {
        // No base-class call is made, and false is returned when the family has no OMCI capture
        // command.
        return runSet("G_SET_OMCI_DEBUG");
    }

    /**
     * Sends the captured OMCI messages to a TFTP server (GPON).
     */
    public boolean pullOmci(String serverIp) throws IOException, InterruptedException {
        // The server IP is the only argument. The result is false when the family has no pull
        // command.
        return runSet("G_SET_PULL_OMCI", serverIp);
    }

    @Override
    protected boolean needRestoreItms(AreaCodeInfo areaCodeInfo) {
        // Always false, so this family never asks the base class to restore the ITMS settings for
        // any area code.
        return false;
    }

    @Override
    public int getRate() {
        // getRate declares no checked exceptions. An I/O failure is logged and an interrupt
        // re-sets the thread's flag; both then fall back to the base rate.
        try {
            Integer rate = (Integer) run("EG_GET_RATE");
            // A missing command (null) also falls back to the base rate. Otherwise the Integer is
            // unboxed.
            return rate == null ? super.getRate() : rate;
        } catch (IOException e) {
            SenterLog.e(TAG, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return super.getRate();
    }
}
