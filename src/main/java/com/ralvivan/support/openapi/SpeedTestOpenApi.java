/*
 * Static entry points to the speed-test SDK. InitSpeedManager checks that nothing holding the
 * route function's power is in use, then stores the BananaM2plus manager in
 * BaseManager.mBaseManager. initSpeedModule, destroySpeedModule, destroySpeedManager,
 * upLoadSpeedTestResult and updateAgency all call whatever manager that static field holds, so
 * InitSpeedManager has to run before them. The nested types carry the callbacks and the result and
 * property data the manager reports back.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.oldmanagers.BananaM2plusSpeedTestManager;
import com.ralvivan.speedtestsdk.oldmanagers.BaseManager;
import com.ralvivan.speedtestsdk.Tool.CheckExclusionUtil;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerFactory;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.TelephoneUtil;
import com.ralvivan.support.util.WifiConnectUtil;

import java.io.IOException;

/**
 * Speed test on the speed module.
 */
public class SpeedTestOpenApi {

    /**
     * 本机是否装有千兆测速模块（Q）
     */
    public static boolean checkIfHaveQModule(VersionEnum versionEnum) {
        // The answer comes only from the module manager's report of a Q module.
        return StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);
    }

    /**
     * 生成测速管理器：千兆模块经网口连上本机的TCP服务；与模块共用电源的功能（ONU）在用时抛出 IllegalStateException
     */
    public static void InitSpeedManager() throws IOException {
        // CheckExclusion gives the name of a function in the way; a returned name such as ONU
        // yields a message naming ONU twice.
        String busy = new CheckExclusionUtil().CheckExclusion(SystemOper.Function.Route,
                new CheckExclusionUtil.ICheckExclusion.CheckExclusionNoraml(SystemOper.Function.Route));
        if (!busy.isEmpty()) {
            throw new IllegalStateException(busy + "正在使用，请先关闭" + busy);
        }
        // Replaces any manager stored by an earlier call.
        BaseManager.mBaseManager = BananaM2plusSpeedTestManager.getInstance();
    }

    /**
     * 给模块加电并打开通道，结果经 callback 上报
     */
    public static void initSpeedModule(UICallback callback) {
        BaseManager.mBaseManager.initSpeedModule(callback);
    }

    /**
     * 通知模块关机后断电，完成时回调 powerOffReport；网卡随之关闭
     */
    public static void destroySpeedModule() throws IOException {
        BaseManager.mBaseManager.destroySpeedModule(0);
    }

    public static void destroySpeedManager() {
        // The platform to tear down is the one recorded in SuperManagerFactory.currentPlant.
        BaseManager.mBaseManager.destroySpeedManager(SuperManagerFactory.currentPlant);
    }

    public static void upLoadSpeedTestResult() {
        BaseManager.mBaseManager.upLoadSpeedTestResult();
    }

    public static void updateAgency() {
        BaseManager.mBaseManager.updateAgency();
    }

    public static String getIMEI() {
        // Reads the IMEI through TelephoneUtil without the stored manager, so it works before
        // InitSpeedManager.
        return TelephoneUtil.getIMEI();
    }

    public enum VersionEnum {
        NORMALQVERSION
    }

    public interface UICallback {
        void ReportTest(int type, String msg);

        void speedTestResultReport(int type, SpeedTestResult result);

        void speedModulePropertyReport(SpeedModuleProperty property);

        void powerOffReport();
    }

    /** The result as text (JSON from the module). */
    public static class SpeedTestResult {
        public String speedResult;
    }

    /** The speed-test order: JSON text, or the Zhejiang order text. */
    public static class NetSpeedTestConfigBean {
        public String speedTestOrder;
    }

    /** Network settings handed to setNetWork. */
    public static abstract class Netconfigurate extends SuperModuleNetSetOpenApi.BaseNetconfigurate {
    }

    /** What the module tells of itself (reply 0xA9). */
    public static abstract class SpeedModuleProperty {
        public abstract String getSpeedModuleSoftVersion();

        public abstract String getRegion();

        public abstract String getSpeedModuleMac();

        public abstract String getModuleApSSid();

        public abstract String getModuleApPassword();

        public abstract WifiConnectUtil.WifiCipherType getApSecurityPolicy();

        public abstract String getModuleState();

        public abstract String getFirmwareMarker();

        public abstract String getFirmwareSystemVersion();
    }
}
