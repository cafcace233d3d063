/*
 * Manager for the SpeedTestAPBox kind, which receives module data over TCP instead of the BT
 * channel. Its constructor picks a speed-test protocol from a fixed command frame and stores it in
 * a static field. setCommunicationHub then routes incoming TCP data to that protocol, and the
 * network-setting manager is built on it. Start-up, shutdown and firmware methods do no work and
 * return fixed values, and the speed and BoCe getters return null.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperBoCeManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperDumpManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperMSpeedManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperDumpManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.newProtocols.ProtocolFactory;
import com.ralvivan.speedtestsdk.powers.IPower;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class SuperManagerST103C implements SuperManagerFactory.ISuperManager {
    /**
     * Static, so it is shared by all instances. Each construction replaces it, and
     * TCPServerCallbackImpl forwards to whichever protocol was stored last.
     */
    private static IMyProtocol workSpeedProtocol;

    public SuperManagerST103C(IPower power,
                              SuperModuleOpenApi.ModuleInitUiCallback uiCallback) {
        // Seven-byte frame that is zero except for bytes 1 and 3. It only serves as input for
        // ProtocolFactory to choose the protocol, and this class never sends it anywhere.
        byte[] sendcmd = new byte[7];
        sendcmd[1] = 0x05;
        sendcmd[3] = 0x03;
        workSpeedProtocol = ProtocolFactory.getSpeedTestProtocol(sendcmd);
    }

    @Override
    public void initModule() {
    }

    @Override
    public void setCommunicationHub() {
        // Registers a new callback object on each call, and data it receives goes straight to
        // workSpeedProtocol.
        TcpSocketClient.setFromChannelRevCallBack(new TCPServerCallbackImpl());
    }

    @Override
    public ISuperMSpeedManager getSuperMSpeedManager(SpeedTestOpenApi.UICallback uITestSpeedCallback) {
        return null;
    }

    @Override
    public ISuperBoCeManager getSuperModuleBoCeManager() {
        return null;
    }

    @Override
    public ISuperModuleNetworkSetManager getSuperModuleNetworkSetManager() {
        // Built on the protocol chosen in the constructor, with a new manager on each call.
        return new SuperModuleNetworkSetManager(workSpeedProtocol);
    }

    @Override
    public ISuperDumpManager getSuperDumpManager() {
        return new SuperDumpManager();
    }

    @Override
    public ISuperFileOperateManager getSuperFileOperateManager() {
        return new SuperFileOperateManager();
    }

    @Override
    public ISuperNetworkLayerManager getSuperNetworkLayerManager() {
        return new SuperNetworkLayerManager();
    }

    @Override
    public boolean destroySpeedModule() {
        // Returns true without powering anything off or clearing the protocol.
        return true;
    }

    @Override
    public boolean notifyfirmwareupdate(String bmplistpath) {
        // Firmware updates are not handled for this kind, and both requests return false without
        // contacting the module.
        return false;
    }

    @Override
    public boolean notifyfirmwareUpdateByItself() throws InterruptedException {
        return false;
    }

    @Override
    public boolean destroySpeedModule(SuperModuleOpenApi.ModuleInitUiCallback uiCallback) {
        // Unlike the overload without arguments, this one returns false.
        return false;
    }

    /**
     * Ignores every notification it receives.
     */
    private static class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int type, int arg1, int arg2, Object obj) {
        }
    }

    public static class TCPServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int type, int arg1, int arg2, Object obj) {
            // There is no null check, so this relies on a constructor having set workSpeedProtocol
            // before the first TCP notification arrives.
            workSpeedProtocol.onNotify(type, arg1, arg2, obj);
        }
    }
}
