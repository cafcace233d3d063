/*
 * Holds the module properties that come back over the Bluetooth channel and exposes them through
 * the SpeedTestOpenApi.SpeedModuleProperty getters. A MySpeedModuleProperty is filled either from
 * three given strings or from a JSON reply in which every key is optional, so any value that is
 * not supplied reads as an empty string. All getters but one return the stored string unchanged.
 * getApSecurityPolicy instead maps the stored text through the private helper
 * trancertApSectrityPolity into a WifiConnectUtil.WifiCipherType on every call.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.Tool.JsonTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.WifiConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************从蓝牙通道接收到模块发来的命令字回传的信息的处理集合***********************************************/
public class SuperMRveResultCeil {
    /**
     * 将模块传来的数据转成speedModuleProperty里的WifiCipherType
     * @param securityPolicy  (NONE WEP WPA)
     * @return 对应的WifiCipherType，未知时为WIFICIPHER_NOPASS
     */
    private static WifiConnectUtil.WifiCipherType trancertApSectrityPolity(String securityPolicy){
        // The default of WIFICIPHER_NOPASS is what gets returned for any text that matches no case
        // below, such as an empty string or "WPA2".
        WifiConnectUtil.WifiCipherType  apSecPolity=WifiConnectUtil.WifiCipherType.WIFICIPHER_NOPASS;
        // A switch on a String compares with equals, so matching is exact and case-sensitive:
        // "wpa" also falls through to WIFICIPHER_NOPASS. A null argument makes this switch throw
        // NullPointerException, but the stored field starts as "" and is only overwritten through
        // getString.
        switch (securityPolicy){
            case "NONE":
                apSecPolity= WifiConnectUtil.WifiCipherType.WIFICIPHER_NOPASS;
                break;
            case "WEP":
                apSecPolity= WifiConnectUtil.WifiCipherType.WIFICIPHER_WEP;
                break;
            case "WPA":
                apSecPolity= WifiConnectUtil.WifiCipherType.WIFICIPHER_WPA;
                break;
        }
        return apSecPolity;
    }



    /**
     * The fields are public and mutable, and each one starts as "" rather than null, so getters
     * never return null unless a caller assigns null directly.
     */
    public static  final class MySpeedModuleProperty extends SpeedTestOpenApi.SpeedModuleProperty{

        public String speedModuleSoftVersion="";//模块软件版本
        public String speedModuleMac="";
        public String apSsid="";
        public String firmwareMarker="";//固件标识
        public String apPassword="";
        public String region="";//区域编号
        public String apSecurityPolicy="";
        /**
         * Holds the raw state text from the "moduleWordState" key, and getModuleState returns it
         * unchanged.
         */
        public String moduleWordState="";
        public String firmwareSystemVersion="";// 固件版本

        /**
         * Only the version, region and MAC are set here; the AP, firmware and state fields keep
         * their "" defaults.
         */
        public MySpeedModuleProperty(String speedModuleSoftVersion, String region, String speedModuleMac) {
            this.speedModuleSoftVersion = speedModuleSoftVersion;
            this.region = region;
            this.speedModuleMac = speedModuleMac;
        }

        /**
         * Each key is read only when JsonTool.checkJsonHasKey reports it, so a reply that carries
         * only "mac" leaves every other field as "". Note the key names differ from the field
         * names: "regionNo" fills region and "ver" fills speedModuleSoftVersion.
         */
        public MySpeedModuleProperty(JSONObject jsonObject)  {

            try {
                if (JsonTool.checkJsonHasKey(jsonObject,"regionNo")){
                    this.region=jsonObject.getString("regionNo");

                }
                if (JsonTool.checkJsonHasKey(jsonObject,"ver")){
                    this.speedModuleSoftVersion=jsonObject.getString("ver");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"mac")){
                    this.speedModuleMac=jsonObject.getString("mac");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"apSsid")){
                    this.apSsid=jsonObject.getString("apSsid");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"apPassword")){
                    this.apPassword=jsonObject.getString("apPassword");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"firmwareMarker")){
                    this.firmwareMarker=jsonObject.getString("firmwareMarker");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"firmwareSystemVersion")){
                    this.firmwareSystemVersion=jsonObject.getString("firmwareSystemVersion");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"apSecurityPolicy")){
                    this.apSecurityPolicy=jsonObject.getString("apSecurityPolicy");
                }
                if (JsonTool.checkJsonHasKey(jsonObject,"moduleWordState")){
                    this.moduleWordState=jsonObject.getString("moduleWordState");
                }
            } catch (JSONException e) {
                // A JSONException only prints a stack trace. Fields read before the failing key
                // keep their values, and the rest stay "".
                e.printStackTrace();
            }
        }

        /**
        * @Title: getFirmwareMarker
        * @Description: 固件的标识
        * @return
        * @return: String
        */
        @Override
        public String getFirmwareMarker() {
            return firmwareMarker;
        }

        public void setFirmwareMarker(String firmwareMarker) {
            this.firmwareMarker = firmwareMarker;
        }
        @Override
        public String getFirmwareSystemVersion() {
            return firmwareSystemVersion;
        }

        /**
        * @Title: getApSecurityPolicy
        * @Description:  AP安全策略
        * @return
        * @return: WifiConnectUtil.WifiCipherType
        */
        @Override
        public WifiConnectUtil.WifiCipherType getApSecurityPolicy() {
            // The mapping is redone on each call from the stored string, so setting
            // apSecurityPolicy later changes what this returns. For example, "WEP" gives
            // WIFICIPHER_WEP, and "" gives WIFICIPHER_NOPASS.
            return  SuperMRveResultCeil.trancertApSectrityPolity(apSecurityPolicy);
        }

        /**
        * @Title: getModuleState
        * @Description: 模块的状态介绍
        * @return
        * @return: String
        */
        @Override
        public String getModuleState() {
            return moduleWordState;
        }
        public void setFirmwareSystemVersion(String firmwareSystemVersion) {
            this.firmwareSystemVersion = firmwareSystemVersion;
        }
        @Override
        public String getSpeedModuleSoftVersion() {
            return speedModuleSoftVersion;
        }
        
        @Override
        public String getRegion() {
            return region;
        }

        @Override
        public String getSpeedModuleMac() {
            return speedModuleMac;
        }

        @Override
        public String getModuleApSSid() {
            return apSsid;
        }

        @Override
        public String getModuleApPassword() {
            return apPassword;
        }
    }
}
