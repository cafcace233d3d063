/*
 * Puts one platform-specific IHelper, chosen by BaseHelper.getHelper, behind a process-wide
 * singleton and forwards power, channel, init and configuration calls to it. The static singleton
 * field is the shared state. Teardown calls always clear it, and power-on, channel creation and
 * connection errors clear it only on failure, so the next getInstance builds a new helper. init
 * maps a null result to FAIL, may enable a debug LAN mapping, and reports usage.
 */
package com.ralvivan.support.openapi.onu;

import android.content.Context;

import com.ralvivan.support.gather.GatherReporter;
import com.ralvivan.support.newonu.beans.NetMirrorBean;
import com.ralvivan.support.newonu.cmd.gather.IConfigureAdmin;
import com.ralvivan.support.newonu.core.platform.cmd.BoxCmdGenerator;
import com.ralvivan.support.newonu.helper.BaseHelper;
import com.ralvivan.support.newonu.helper.IHelper;
import com.ralvivan.support.util.AppUtil;
import com.ralvivan.support.util.SenterLog;

/**
 * ONU工具类
 *
 * @see Callback
 */
public final class ONUHelper {

    /**
     * Passed to BaseHelper.getHelper when the singleton is first built; the one-argument
     * getInstance defaults to Pda.
     */
    public enum Platform {
        Box113, Box116, Pda
    }

    private static final String TAG = "OnuHelper";
    /**
     * Set to null by the teardown and failure paths below so the next getInstance creates a fresh
     * helper; volatile so writes from the unsynchronized methods are seen by getInstance.
     */
    private static volatile ONUHelper singleton = null;
    private Context mContext;
    private IHelper helper;

    public static synchronized ONUHelper getInstance(Context mContext) {
        return getInstance(mContext, Platform.Pda);
    }

    /**
     * platform and args only take effect on the first call or the first after a reset; otherwise
     * the existing instance is returned even if a different platform is requested.
     */
    public static synchronized ONUHelper getInstance(Context mContext, Platform platform, String... args) {
        if (singleton != null) return singleton;
        singleton = new ONUHelper(mContext, platform, args);
        return singleton;
    }

    private ONUHelper(Context mContext, Platform platform, String... args) {
        SenterLog.d(TAG, "新创建ONU工具类");
        // The helper stays fixed for this instance's life, so switching platform needs the
        // singleton cleared first.
        helper = BaseHelper.getHelper(mContext, platform, args);
    }

    public interface OnuStateListener {
        void onConnectionError(Exception e, int id);
    }

    public void setOnuStateListener(final OnuStateListener listener) {
        // The listener is wrapped so that any connection error also drops the singleton, even when
        // listener is null.
        helper.setOnuStateListener(new OnuStateListener() {
            @Override
            public void onConnectionError(Exception e, int id) {
                if (listener != null) listener.onConnectionError(e, id);
                singleton = null;
            }
        });
    }

    public boolean powerOn() {
        // Unlike powerOn(WorkMode), this test-mode path leaves the singleton in place when
        // power-on fails.
        return helper.powerOn(WorkMode.test);
    }

    public boolean powerOn(WorkMode type) {
        final boolean result = helper.powerOn(type);
        if (!result) singleton = null;
        return result;
    }

    public boolean powerOff() {
        // Cleared before powering off, whatever the helper returns.
        singleton = null;
        return helper.powerOff();
    }

    public boolean createChannel() {
        SenterLog.d(TAG, "createChannel");
        final boolean result = helper.createChannel();
        if (!result) singleton = null;
        return result;
    }

    public boolean destroyChannel() {
        SenterLog.d(TAG, "destroyChannel");
        // The helper's outcome is not checked: this always returns true and clears the singleton.
        helper.destroyChannel();
        singleton = null;
        return true;
    }

    public boolean isChannelConnected() {
        return helper.isChannelConnected();
    }

    public OnuConst.ErrorNO init(OnuConst.PonType ponType) {
        return init(ponType, false);
    }

    /**
     * 初始化
     *
     * @param recoveryConfig 是否恢复配置
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean recoveryConfig) {
        SenterLog.d(TAG, "初始化ONU,是否恢复配置-->" + recoveryConfig);
        OnuConst.ErrorNO result = null;
        result = helper.init(ponType, recoveryConfig);
        // Treating null as FAIL keeps result.name() below from throwing.
        if (result == null) result = OnuConst.ErrorNO.FAIL;
        // Both steps catch their own exceptions, so neither can change the returned code.
        doDebug(result);
        gatherOnuUsage(true);
        SenterLog.d(TAG, "ONU初始化结果-->" + result.name());
        return result;
    }

    public boolean destroy() {
        final boolean result = helper.destroy();
        SenterLog.d(TAG, "销毁ONU-->" + result);
        singleton = null;
        // The stop report runs after the singleton is cleared; a reporter failure does not affect
        // the returned result.
        gatherOnuUsage(false);
        return result;
    }

    public boolean reboot() {
        return helper.reboot();
    }

    public boolean reset() {
        return helper.reset();
    }

    public boolean setNetMirror(NetMirrorBean netMirrorBean) {
        return helper.setNetMirror(netMirrorBean);
    }

    public IConfigure getConfigure() {
        return helper.getConfigure();
    }

    private void doDebug(final OnuConst.ErrorNO result) {
        try {
            // Runs only in debug builds after a SUCCESS init; a failing IConfigureAdmin cast or
            // map2LanOn call is ignored.
            if (AppUtil.isDebug() && result == OnuConst.ErrorNO.SUCCESS) {
                ((IConfigureAdmin) getConfigure()).map2LanOn();
            }
        } catch (final Exception e) {
            //ignore
        }
    }

    private void gatherOnuUsage(final boolean isInit) {
        try {
            // true reports an init and false a stop; reporter errors are ignored.
            if (isInit) GatherReporter.getInstance().reportOnuInit();
            else GatherReporter.getInstance().reportOnuStop();
        } catch (final Exception e) {
            //ignore
        }
    }

    public enum WorkMode {
        simulate, test
    }

    public interface Callback {
        void onBack(BoxCmdGenerator.BoxDeviceInfo boxDeviceInfo);
    }

    /**
     * The callback goes straight to the helper, which delivers BoxDeviceInfo through onBack.
     */
    public void setCallback(Callback callback) {
        helper.setCallback(callback);
    }
}
