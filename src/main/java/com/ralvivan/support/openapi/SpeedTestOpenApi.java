package com.ralvivan.support.openapi;

import com.ralvivan.support.util.WifiConnectUtil;

/**
 * Speed test on the speed module.
 */
public class SpeedTestOpenApi {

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
