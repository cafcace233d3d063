/*
 * Picks and builds the manager for one kind of module. initSuperManager looks up the power
 * implementation for the given process kind, records that kind in the static currentPlant, and
 * constructs the matching manager with that power object and, except for SpeedProcess, the UI
 * callback. The nested ISuperManager interface is the contract each such manager fulfils: module
 * start-up and shutdown, firmware update requests, and getters for the dump, file, network-layer,
 * network-setting, speed and BoCe function managers.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperBoCeManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperDumpManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperMSpeedManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.powers.IPower;
import com.ralvivan.speedtestsdk.powers.PowerFactory;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class SuperManagerFactory {
    /**
     * Kind passed to the most recent initSuperManager call. It is null until the first call, and
     * it is written before the switch, so it changes even when no manager is built for that kind.
     */
    public static SuperModuleConst.ProcessEnum currentPlant = null;

    public static ISuperManager initSuperManager(SuperModuleConst.ProcessEnum plant,
                                                 SuperModuleOpenApi.ModuleInitUiCallback uiCallback) {
        ISuperManager iSuperManager = null;
        IPower iPower = PowerFactory.getPowerImpl(plant);
        currentPlant = plant;
        // Kinds with no case here leave iSuperManager null, and that null is returned to the
        // caller. Banana116 and BananaCherry share one class, as do the two Banan113 kinds.
        switch (plant) {
            case SpeedTestAPBox:
                iSuperManager = new SuperManagerST103C(iPower, uiCallback);
                break;
            case Banana116:
            case BananaCherry:
                iSuperManager = new SuperManagerST116(iPower, uiCallback);
                break;
            case SpeedProcess:
                iSuperManager = new SuperManagerST327(iPower);
                break;
            case Banan113BTProgress:
                iSuperManager = new SuperManagerST113(iPower, uiCallback);
                break;
            case Banan113BTONUProgress:
                iSuperManager = new SuperManagerST113(iPower, uiCallback);
                break;
        }
        return iSuperManager;
    }

    /**
     * The shown implementations return null from some getters and false from the methods they do
     * not support, so callers should check what they get back.
     */
    public interface ISuperManager extends IManager {
        /**
         * 初始化模块
         */
        public void initModule() throws InterruptedException;

        /**
         * 销毁模块
         */
        public boolean destroySpeedModule() throws InterruptedException;

        /**
         * 销毁模块
         */
        public boolean destroySpeedModule(SuperModuleOpenApi.ModuleInitUiCallback uiCallback) throws InterruptedException;

        /**
         * 得到获取模块参数的manger
         *
         * @return ISuperDumpManager
         */
        public ISuperDumpManager getSuperDumpManager();

        /**
         * 得到超级模块文件管理的manget
         *
         * @return ISuperFileOperateManager
         */
        public ISuperFileOperateManager getSuperFileOperateManager();

        /**
         * 网络层的manager
         */
        public ISuperNetworkLayerManager getSuperNetworkLayerManager();

        /**
         * 模块网络设置的manager
         */
        public ISuperModuleNetworkSetManager getSuperModuleNetworkSetManager();

        /**
         * 测速的管理器
         */
        public ISuperMSpeedManager getSuperMSpeedManager(SpeedTestOpenApi.UICallback uITestSpeedCallback);

        /**
         * 拨测的管理器
         */
        public ISuperBoCeManager getSuperModuleBoCeManager();

        /**
         * Asks the module to update its firmware from the given path. The result is true only when
         * the implementation's check of the module's reply passes.
         */
        public boolean notifyfirmwareupdate(String bmplistpath) throws InterruptedException;

        /**
         * Asks the module to update its firmware without a path being supplied. The result is
         * judged the same way as for the path-based request.
         */
        public boolean notifyfirmwareUpdateByItself() throws InterruptedException;


    }
}
