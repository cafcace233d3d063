/*
 * Keeps part of an ONU's configuration in local DAO tables and gives every IConfigureAdmin call a
 * default for subclasses to override. Covered are LOID records, TR-069/ITMS settings, WANs with
 * their static-IP or PPPoE detail rows, the area code and ITMS auth records. Most device queries
 * here only log and return null, false or an empty list. The DAO-backed setters replace stored
 * rows by their IS_FACTORY flag, so factory records can survive user changes. Registration
 * preparation and restoreConfig chain WAN deletion, TR-069 WAN creation, credential storage and
 * ITMS settings through overridable methods, so a subclass override changes those flows too.
 */
package com.ralvivan.support.newonu.cmd.gather;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.OpticalSocket;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.ConstConfig;
import com.ralvivan.support.newonu.core.platform.Power;
import com.ralvivan.support.newonu.dao.impl.AreaCodeInfoDao;
import com.ralvivan.support.newonu.dao.impl.DeviceInfoDao;
import com.ralvivan.support.newonu.dao.impl.ItmsAuthInfoDao;
import com.ralvivan.support.newonu.dao.impl.ItmsConfigDao;
import com.ralvivan.support.newonu.dao.impl.LoidInfoDao;
import com.ralvivan.support.newonu.dao.impl.NetInfoDao;
import com.ralvivan.support.newonu.dao.impl.PPPoEDao;
import com.ralvivan.support.newonu.dao.impl.WanDao;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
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
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must implement needRestoreItms. They can override any default getter or setter, and
 * prepareRegisterConfig and restoreConfig will then pick up the override.
 */
public abstract class BaseConfigureAdmin implements IConfigureAdmin {
    private final static String TAG = BaseConfigureAdmin.class.getName();
    /**
     * Kept only so checkBootState can fetch the ONUHelper singleton for this context.
     */
    private Context mContext;
    /**
     * Not read by this class; exposed to subclasses.
     */
    protected Power.IPower mPower;

    /**
     * Protected so subclasses can read ITMS auth rows directly. The other DAOs are private and are
     * reached only through this class's methods.
     */
    protected ItmsAuthInfoDao mItmsAuthInfoDao;
    private ItmsConfigDao mItmsConfigDao;
    private LoidInfoDao mLoidInfoDao;
    private DeviceInfoDao mDeviceInfoDao;
    private WanDao mWanDao;
    private NetInfoDao mNetInfoDao;
    private PPPoEDao mPPPoEDao;
    private AreaCodeInfoDao mAreaCodeInfoDao;

    /**
     * Every DAO is built eagerly from the same context, so all persistence methods can run as soon
     * as construction returns.
     */
    public BaseConfigureAdmin(Context context, Power.IPower power) {
        mContext = context;
        mPower = power;

        mDeviceInfoDao = new DeviceInfoDao(context);
        mItmsConfigDao = new ItmsConfigDao(context);
        mItmsAuthInfoDao = new ItmsAuthInfoDao(context);
        mLoidInfoDao = new LoidInfoDao(context);
        mWanDao = new WanDao(context);
        mNetInfoDao = new NetInfoDao(context);
        mPPPoEDao = new PPPoEDao(context);
        mAreaCodeInfoDao=new AreaCodeInfoDao(context);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getLoidAuthInfo: ");
        return null;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setLoidAuthInfo: ");
        try {
            if (loidAuthInfo.isFactoryConfig()) {
                List<LoidAuthInfo> allLoidList = mLoidInfoDao.queryAll();
                mLoidInfoDao.delete(allLoidList);
            } else {
                List<LoidAuthInfo> userLoidList = mLoidInfoDao.query("IS_FACTORY", false);
                if (userLoidList != null) {
                    for (LoidAuthInfo info : userLoidList) {
                        mLoidInfoDao.delete(info);
                    }
                }
            }

            // An empty LOID is replaced with a fixed default on the caller's own object before
            // saving, so the caller sees the change.
            if (TextUtils.isEmpty(loidAuthInfo.getLoid())) {
                loidAuthInfo.setLoid("100001000");
            }

            mLoidInfoDao.save(loidAuthInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getLoidAuthStatus: ");
        LoidAuthStatus status = new LoidAuthStatus();
        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
        return status;
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {

        if (wan == null) {
            return Wan.ErrorNO.FAIL;
        }

        SenterLog.d(TAG, "createWan: wan-->" + wan.toString());

        try {
            updateWan2DB(wan);
        } catch (SQLException e) {
            e.printStackTrace();
            return Wan.ErrorNO.FAIL;
        }

        return Wan.ErrorNO.SUCCESS;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        SenterLog.d(TAG, "deleteWan: ");

        try {
            deleteWan2DB(wan);
        } catch (SQLException e) {
            e.printStackTrace();
            return Wan.ErrorNO.FAIL;
        }

        return Wan.ErrorNO.SUCCESS;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        SenterLog.d(TAG, "modifyWan: ");

        try {
            updateWan2DB(wan);
        } catch (SQLException e) {
            e.printStackTrace();
            return Wan.ErrorNO.FAIL;
        }

        return Wan.ErrorNO.SUCCESS;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getWans: ");
        return null;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setSimulationMode: ");
        return false;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getSimulationMode: ");
        return null;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setPonType: type-->" + ponType.name());
        OnuState.getInstance().setPonType(ponType);
        return false;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getDeviceInfo: ");
        return null;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getWanStatistics: ");
        return null;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getGPONAuthInfo: ");
        return null;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setGPONAuthInfo: ");
        return false;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getEponAuthInfo: ");
        return null;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getEponAuthStatus: ");
        return null;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setEponAuthInfo: ");
        return false;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getGponAuthStatus: ");
        return null;
    }

    @Override
    public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setItmsConfig: ");
        try {
            if (itmsConfig.isFactoryConfig()) {
                List<Tr069Config> all = mItmsConfigDao.queryAll();
                if (null != all) {
                    mItmsConfigDao.delete(all);
                }
            }

            // Runs for both kinds of config; after a factory wipe this query simply finds no rows.
            List<Tr069Config> userConfigList = mItmsConfigDao.query("IS_FACTORY", false);

            if (userConfigList != null) {
                for (Tr069Config config : userConfigList) {
                    mItmsConfigDao.delete(config);
                }
            }

            mItmsConfigDao.save(itmsConfig);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getItmsConfig: ");
        return null;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getOpticalPower: ");
        return null;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        SenterLog.d(TAG, "isOpticalConnected");
        return false;
    }

    @Override
    public boolean setAuthPassword(String s) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(s)) {
            throw new InvalidParameterException("password can not be null!");
        }

        SenterLog.d(TAG, "setAuthPassword: ");
        return true;
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getAuthPassword: ");
        return "";
    }

    @Override
    public boolean setGponPassword(String s) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(s)) {
            throw new InvalidParameterException("password can not be null!");
        }

        SenterLog.d(TAG, "setGponPassword: ");
        return true;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getGponPassword: ");
        return "";
    }

    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {

        return AreaCodeInfo.Operator.CTCC;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getOtherStatistics: ");
        return null;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getItmsStatus: ");
        return null;
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        SenterLog.d(TAG, "reset: ");
        return true;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        SenterLog.d(TAG, "reboot: ");
        return false;
    }

    @Override
    public IConfigure checkBootState() throws IOException, InterruptedException {
        if (isNeedSetConfig()) {
            SenterLog.d(TAG, "acs reset");
            ONUHelper oNUHelper = ONUHelper.getInstance(mContext);
            oNUHelper.reset();
            if (oNUHelper.init(OnuState.getInstance().getPonType(), false) != OnuConst.ErrorNO.SUCCESS) {
                return null;
            }

            return oNUHelper.getConfigure();
        } else {
            return this;
        }
    }

    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        ArrayList<Wan> wans = getWans();
        if (wans != null) {
            for (Wan wan : wans) {
                SenterLog.d(TAG, "acs delete wan");
                // TR-069 WANs are kept, so the create step below may meet an existing one. The
                // first failed deletion stops the loop, and WANs deleted before it stay deleted.
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errorNO = deleteWan(wan);
                    SenterLog.d(TAG, "prepareRegisterConfig: delete wan" + errorNO.toString());
                    if (errorNO != Wan.ErrorNO.SUCCESS) {
                        return false;
                    }
                }
            }
        }

        Wan.ErrorNO errorNO = createWan(ConstConfig.getTr69Wan(areaCodeInfo));
        SenterLog.d(TAG, "prepareRegisterConfig: createWan" + errorNO.toString());

        // SUCCESS and FAIL_SERVICE_MODE_ALREADY_EXISTED both continue; any other code aborts
        // before credentials are written.
        if (errorNO != Wan.ErrorNO.SUCCESS) {
            if (errorNO != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
                return false;
            }
        }
        SenterLog.d(TAG, "acs create wan");

        boolean result = setLoidAuthInfo(loidAuthInfo);
        if (!result) {
            return false;
        }

        SenterLog.d(TAG, "acs set loid");

        result = setItmsConfig(ConstConfig.getItmsConfig(areaCodeInfo));
        SenterLog.d(TAG, "acs set itms");

        return result;
    }


    @Override
    public boolean prepareRegisterConfig(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        ArrayList<Wan> wans = getWans();
        if (wans != null) {
            for (Wan wan : wans) {
                SenterLog.d(TAG, "acs delete wan");
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errorNO = deleteWan(wan);
                    SenterLog.d(TAG, "prepareRegisterConfig: delete wan" + errorNO.toString());
                    if (errorNO != Wan.ErrorNO.SUCCESS) {
                        return false;
                    }
                }
            }
        }

        Wan.ErrorNO errorNO = createWan(ConstConfig.getTr69Wan(areaCodeInfo));
        SenterLog.d(TAG, "prepareRegisterConfig: createWan" + errorNO.toString());

        if (errorNO != Wan.ErrorNO.SUCCESS) {
            if (errorNO != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
                return false;
            }
        }
        SenterLog.d(TAG, "acs create wan");

        boolean result = setGponPassword(gponAuthInfo.getPassword());
        if (!result) {
            return false;
        }

        SenterLog.d(TAG, "acs set loid");

        result = setItmsConfig(ConstConfig.getItmsConfig(areaCodeInfo));
        SenterLog.d(TAG, "acs set itms");

        return result;
    }

    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        SenterLog.d(TAG, "acs register: ");
        return false;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        SenterLog.d(TAG, "sendHeartbeat: ");
        return false;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        SenterLog.i(TAG, "getRegisterStatus: ");
        return null;
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        SenterLog.d(TAG, "isNeedSetConfig: ");
        return true;
    }

    /**
     * 获取区域码设置
     *
     * @return 未设置时返回空的 AreaCodeInfo
     */
    @Override
    public AreaCodeInfo getAreaCode() {
        SenterLog.d(TAG, "getAreaCode: ");
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        try {
            List<AreaCodeInfo> all = mAreaCodeInfoDao.queryAll();
            if(all.size()==0){
                return areaCodeInfo;
            }
            return all.get(0);
        } catch(Exception e){
            e.printStackTrace();
        }
        return areaCodeInfo;
    }

    /**
     * @param areaCodeInfo 区域信息
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setAreaCode: ");
        try {
            List<AreaCodeInfo> all = mAreaCodeInfoDao.queryAll();
            if (all != null) {
                mAreaCodeInfoDao.delete(all);
            }
            mAreaCodeInfoDao.save(areaCodeInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public Date getTimestamp() throws IOException, InterruptedException {
        return new Date(Long.MAX_VALUE);
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getPonType: ");
        return null;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getItmsAuthInfo: ");
        return null;
    }

    /**
     * 恢复配置
     * ai 为空时使用已保存的区域码
     *
     * @param ai 区域信息
     */
    @Override
    public final synchronized boolean restoreConfig(AreaCodeInfo ai) {
        if (ai == null) {
            ai = getAreaCode();
        }

        // Always USER, so restoreLoid works from the user LOID rows, never the factory ones.
        RestoreConfigType restoreConfigType = RestoreConfigType.USER;
        try {
            if (!restoreItms(ai)) {
                SenterLog.w(TAG, "restoreItms error:areaCodeInfo-->" + ai);
            }

            if (!restoreWan(ai, restoreConfigType)) {
                SenterLog.w(TAG, "restoreWan error:areaCodeInfo-->" + ai);
            }

            if (!restoreLoid(restoreConfigType)) {
                SenterLog.w(TAG, "restoreLoid error:areaCodeInfo-->" + ai);
            }

        } catch (Exception e) {
            SenterLog.e(TAG + ":restoreConfig", e);
        }

        //始终返回 true
        return true;
    }

    @Override
    public Wan getAreaWanConfig(AreaCodeInfo ai) {
        return ConstConfig.getTr69Wan(ai);
    }

    @Override
    public Tr069Config getAreaItmsConfig(AreaCodeInfo ai) {
        return ConstConfig.getItmsConfig(ai);
    }

    @Override
    public boolean update(String tablename, String sql) throws IOException, InterruptedException {
        SenterLog.d(TAG, "update: ");
        return false;
    }

    @Override
    public boolean update(String tablename, OnuConst.PonType ponType) throws IOException, InterruptedException {
        SenterLog.d(TAG, "update PonType: ");
        return false;
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        SenterLog.d(TAG, "clear: ");
        return false;
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsCode) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setItmsAuthInfo-->" + itmsCode.toString());

        try {
            List<ItmsAuthInfo> oldItmsCode = mItmsAuthInfoDao.query("IS_FACTORY", itmsCode.isFactoryConfig());
            mItmsAuthInfoDao.delete(oldItmsCode);
            mItmsAuthInfoDao.save(itmsCode);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getVoIP: ");
        return null;
    }

    @Override
    public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
        SenterLog.d(TAG, "setVoIP: ");
        return false;
    }

    @Override
    public boolean setWlanApState(boolean z) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsMode(boolean z) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsEnable(boolean z) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        SenterLog.d(TAG, "getVoipStatus: ");
        return null;
    }

    @Override
    public boolean isTR069WanConnect() throws IOException, InterruptedException {
        return false;
    }

    /**
     * 清除配置
     */
    @Override
    public boolean clearConfig() throws SQLException {
        // Clears device info, ITMS config, LOID, WAN, net info and PPPoE tables. Area code and
        // ITMS auth rows are left alone. An SQLException is passed to the caller, and tables
        // cleared before it stay empty.
        List<DeviceInfo> deviceInfoList = mDeviceInfoDao.queryAll();
        mDeviceInfoDao.delete(deviceInfoList);

        List<Tr069Config> configList = mItmsConfigDao.queryAll();
        mItmsConfigDao.delete(configList);

        List<LoidAuthInfo> authInfoList = mLoidInfoDao.queryAll();
        mLoidInfoDao.delete(authInfoList);

        List<Wan> wans = mWanDao.queryAll();
        mWanDao.delete(wans);

        List<Wan.NetInfo> netInfos = mNetInfoDao.queryAll();
        mNetInfoDao.delete(netInfos);

        List<Wan.PPPoE> pppoes = mPPPoEDao.queryAll();
        mPPPoEDao.delete(pppoes);

        return true;
    }

    @Override
    public boolean map2LanOn() throws IOException, InterruptedException {
        SenterLog.d(TAG, "map2LanOn");
        return false;
    }

    @Override
    public boolean map2LanOff() throws IOException, InterruptedException {
        SenterLog.d(TAG, "map2LanOff");
        return true;
    }

    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        return new ArrayList<RawWan>();
    }

    //========================================================================================private
    private Wan createWan2DB(Wan wan) throws SQLException {

        Wan.NetInfo netInfo = null;
        Wan.PPPoE pppoe = null;
        if (wan.getNetModel() == Wan.NetModel.STATIC) {

            mNetInfoDao.save(wan.getNetInfo());

            Wan.NetInfo info = wan.getNetInfo();
            String cellIP = info.getIp();
            String cellMask = info.getMask();
            String cellGateway = info.getGateway();
            String cellDns1 = info.getDns1();
            String cellDns2 = info.getDns2();

            mNetInfoDao.save(info);
            // The WAN is linked to the row this lookup returns, not directly to the object passed
            // in.
            netInfo = mNetInfoDao.queryFirstByAttribute(
                    new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"},
                    new String[]{cellIP, cellMask, cellGateway, cellDns1, cellDns2}
            );
        } else if (wan.getNetModel() == Wan.NetModel.PPPOE) {

            mPPPoEDao.save(wan.getPppoe());

            String cellUser = wan.pppoe.getUser();
            String cellPass = wan.pppoe.getPassword();

            pppoe = mPPPoEDao.queryFirstByAttribute(
                    new String[]{"user", "password"},
                    new String[]{cellUser, cellPass}
            );
        }

        // Setting both links clears whichever one does not apply, so a STATIC WAN never carries a
        // PPPoE row and the reverse.
        wan.setPppoe(pppoe);
        wan.setNetInfo(netInfo);
        mWanDao.save(wan);

        return wan;
    }

    private void deleteWan2DB(Wan wan) throws SQLException {
        // A factory WAN wipes the WAN, PPPoE and net info tables completely, whichever WAN was
        // passed. A user WAN removes only the non-factory rows that are equal to it by Wan.equals,
        // together with their PPPoE or net info child row.
        if (wan.isFactoryConfig()) {
            List<Wan> wans = mWanDao.queryAll();
            if (wans != null) {
                mWanDao.delete(wans);
            }

            List<Wan.PPPoE> pppoEs = mPPPoEDao.queryAll();
            if (pppoEs != null) {
                mPPPoEDao.delete(pppoEs);
            }

            List<Wan.NetInfo> netInfos = mNetInfoDao.queryAll();
            if (netInfos != null) {
                mNetInfoDao.delete(netInfos);
            }
        } else {
            List<Wan> wans = mWanDao.query("IS_FACTORY", false);
            if (wans != null) {
                for (Wan ws : wans) {
                    if (ws.equals(wan)) {
                        if (ws.getNetModel() == Wan.NetModel.PPPOE) {
                            mPPPoEDao.delete(ws.getPppoe());
                        } else if (ws.getNetModel() == Wan.NetModel.STATIC) {
                            mNetInfoDao.delete(ws.getNetInfo());
                        }

                        mWanDao.delete(ws);
                    }
                }
            }
        }
    }

    private Wan updateWan2DB(Wan wan) throws SQLException{
        // Delete then create. If the create step throws SQLException, the rows already deleted
        // stay gone.
        deleteWan2DB(wan);
        return createWan2DB(wan);

    }

    /**
     * True when any WAN in the list has the same service model as wan; a null list or null wan
     * gives false.
     */
    protected boolean hasWanServiceModel(List<Wan> wans,Wan wan) {
        if (wans == null || wan == null) {
            return false;
        }

        for (Wan ws : wans) {
            if (ws.getServiceModel() == wan.getServiceModel()) {
                return true;
            }
        }

        return false;
    }

    private boolean restoreItms(AreaCodeInfo ai) throws IOException, InterruptedException {
        // When no restore is needed, this counts as success, so restoreConfig logs nothing for it.
        if (!needRestoreItms(ai)) {
            return true;
        }

        return setItmsConfig(ConstConfig.getItmsConfig(ai));
    }

    /**
     * Subclass hook deciding per area whether the ITMS config and the TR-069 WAN are restored.
     * restoreItms and restoreWan both check it.
     */
    protected abstract boolean needRestoreItms(AreaCodeInfo ai);


    private boolean restoreWan(AreaCodeInfo ai, RestoreConfigType t) throws IOException, InterruptedException {
        // Starts at SUCCESS, so skipping the restore counts as success.
        Wan.ErrorNO errorNO = Wan.ErrorNO.SUCCESS;
        if (needRestoreItms(ai)) {
            Wan wan = ConstConfig.getTr69Wan(ai);
            // Index is forced to "1" before modifyWan, which deletes matching rows and recreates
            // this WAN.
            wan.setIndex("1");
            errorNO = modifyWan(wan);
        }

        return errorNO == Wan.ErrorNO.SUCCESS ||
                errorNO == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
    }

    private boolean restoreLoid(RestoreConfigType t) throws IOException, InterruptedException {
        // Takes the first LOID row whose factory flag matches the type and re-saves it through
        // setLoidAuthInfo; with no match, a fixed default LOID is saved. With USER, re-saving
        // removes all user rows first, so {U1, U2} becomes {U1}. ZERO is treated like USER here.
        boolean isFactoryType = t == RestoreConfigType.FACTORY;
        List<LoidAuthInfo> loids = null;
        try {
            loids = mLoidInfoDao.query("IS_FACTORY", isFactoryType);
            return setLoidAuthInfo(loids == null || loids.size() == 0 ?
                    new LoidAuthInfo("10000100", "000000") :
                    loids.get(0));
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Only FACTORY changes behaviour in this class, in restoreLoid; USER and ZERO both select user
     * rows.
     */
    public enum RestoreConfigType {
        FACTORY,
        USER,
        ZERO
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setDhcpServerState(boolean enable) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean getDhcpServerState() throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setWanDhcpServerState(String wanIndex, boolean enable) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setWanDhcpRealyState(String wanIndex, boolean enable) throws IOException, InterruptedException {
        return true;
    }


    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        return new ArrayList<>();
    }


    @Override
    public OpticalSocket getSfpMode() throws IOException, InterruptedException {
        return OpticalSocket.SFF;
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        return new ArrayList<TnDevice>();
    }

    /**
     * False whenever s1 is null or empty, even if s2 is the same. Otherwise it is String.equals,
     * so a null s2 gives false.
     */
    protected final boolean isStringEqual(String s1, String s2) {
        return !TextUtils.isEmpty(s1) && s1.equals(s2);
    }

    @Override
    public int getRate() {
        return -1;
    }

    @Override
    public boolean update(String tablename, String sql, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return false;
    }


}
