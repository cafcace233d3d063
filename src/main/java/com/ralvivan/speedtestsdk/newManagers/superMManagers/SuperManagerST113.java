/*
 * Manager for the two Banan113 BT kinds. It powers the module, asks it over the BT channel for its
 * version and region, and builds the speed-test protocol from that reply. initModule registers the
 * BT receive callback, powers on and starts askA9 on a new thread. A reply creates
 * workSpeedProtocol, and its parse of that reply reaches MProToMangerCallback, which reports
 * module properties to the UI and then sends the current time. Protocol, UI callback and destroy
 * flag are static, so the thread and callbacks see the latest instance's values, and
 * destroySpeedModule stops a pending askA9 through the flag.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperBoCeManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperDumpManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperMSpeedManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.ISuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SpeedManager113;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperDumpManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperFileOperateManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperModuleNetworkSetManager;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperNetworkLayerManager;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.speedtestsdk.newProtocols.ProtocolFactory;
import com.ralvivan.speedtestsdk.powers.IPower;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperManagerST113 implements SuperManagerFactory.ISuperManager {
    /**
     * Null until askA9 gets a reply. It is volatile so that the BT receive thread and callers of
     * the getters see the value written by the askA9 thread.
     */
    private static volatile IMyProtocol workSpeedProtocol;
    private static SuperModuleOpenApi.ModuleInitUiCallback uiCallback;
    private static String TAG = SuperManagerST116.class.getSimpleName();
    /**
     * Cleared by the constructor and set by either destroySpeedModule overload. askA9 checks it
     * before each attempt.
     */
    private static volatile boolean destroyflag;
    private IPower power;

    public SuperManagerST113(IPower power,
                             SuperModuleOpenApi.ModuleInitUiCallback uiCallback) {
        this.power = power;
        // Overwrites the shared static callback, so from now on earlier instances and any askA9
        // thread still running report to this one.
        SuperManagerST113.uiCallback = uiCallback;
        destroyflag = false;
    }

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BtServerCallbackImpl());
    }

    @Override
    public void initModule() throws InterruptedException {
        // Registered before power-on so incoming BT data already has a route. That data is only
        // forwarded once askA9 has set the protocol.
        setCommunicationHub();
        // If power-on fails, nothing is reported and askA9 is not started.
        if (power.powerOn()) {
            askA9();
        }
    }

    @Override
    public boolean destroySpeedModule() throws InterruptedException {
        // Set before powering off so that a running askA9 loop stops at its next check instead of
        // retrying against a module that is being switched off.
        destroyflag = true;
        if (power.powerOff()) {
            uiCallback.powerOffReport();
        }
        // The result is true even when powerOff fails.
        return true;
    }

    @Override
    public boolean destroySpeedModule(SuperModuleOpenApi.ModuleInitUiCallback uiCallback) throws InterruptedException {
        destroyflag = true;
        if (power.powerOff()) {
            // Uses the callback passed in, not the stored one. A null argument throws
            // NullPointerException when powerOff succeeds.
            uiCallback.powerOffReport();
        }
        return true;
    }

    @Override
    public ISuperBoCeManager getSuperModuleBoCeManager() {
        return null;
    }

    @Override
    public ISuperMSpeedManager getSuperMSpeedManager(SpeedTestOpenApi.UICallback uITestSpeedCallback) {
        // Passes the protocol as it is at the moment of the call. Called before askA9 succeeds,
        // the manager gets null, and a later reply does not change what it holds.
        return new SpeedManager113(workSpeedProtocol, uITestSpeedCallback);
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
    public ISuperModuleNetworkSetManager getSuperModuleNetworkSetManager() {
        // Gets the same snapshot of workSpeedProtocol as the speed manager does, with a new
        // manager on each call.
        return new SuperModuleNetworkSetManager(workSpeedProtocol);
    }

    /**
     * Firmware updates are not handled for this kind, and both requests return false without
     * contacting the module.
     */
    @Override
    public boolean notifyfirmwareupdate(String bmplistpath) throws InterruptedException {
        return false;
    }

    @Override
    public boolean notifyfirmwareUpdateByItself() throws InterruptedException {
        return false;
    }

    /**
     * @function 请求A9
     */
    public static void askA9() {
        new Thread() {
            @Override
            public void run() {
                byte[] sendcmd = NewCommandGenerator.GetVersionAndRegion.genCmd();
                // If each attempt times out after the full 2000 ms and is followed by the 500 ms
                // pause, giving up takes about 10 × 2.5 s = 25 s.
                int timeout = 2000;
                int retrytimes = 10;
                byte[] mresult = null;
                int j = 0;
                // only socket timeouts count as a retry
                while (j < retrytimes && !destroyflag) {
                    // SocketTimeoutException is a subclass of IOException, so it has to be caught
                    // first. Otherwise every timeout would end the loop as a communication
                    // failure.
                    try {
                        // A null reply neither counts as a retry nor ends the loop. The loop then
                        // repeats until a reply arrives, the timeout limit is reached, an
                        // IOException occurs or a destroy sets the flag.
                        mresult = BTChannel.writeSync(sendcmd, timeout);
                        if (mresult != null) {
                            LogUtil.e(TAG, "shoudao");
                            break;
                        }
                    } catch (SocketTimeoutException em) {
                        LogUtil.e(TAG, "chaoshi");
                        j++;
                    } catch (IOException e) {
                        uiCallback.reportState(225, "通讯失败");
                        break;
                    } catch (InterruptedException e) {
                        // An interrupt during the write is only logged. It neither counts as a
                        // retry nor stops the loop.
                        e.printStackTrace();
                    }
                    try {
                        // The pause follows every attempt that does not break out, including
                        // attempts that returned null.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // State 225 is reported after all retries are used up, or at once on an
                // IOException. A destroy ends the loop without any report.
                if (j >= retrytimes) {
                    uiCallback.reportState(225, "timeout");
                } else if (mresult != null) {
                    // The factory chooses the protocol from the reply itself. The callback is
                    // attached before the reply is fed back in, so the parse of this first message
                    // reaches MProToMangerCallback.
                    workSpeedProtocol = ProtocolFactory.getSpeedTestProtocol(mresult);
                    workSpeedProtocol.setFromProtocolRevCallback(new MProToMangerCallback());
                    // Byte 7 of the reply is passed as the message type and the full length as
                    // arg1, so the reply must be at least 8 bytes long.
                    workSpeedProtocol.onNotify(mresult[7], mresult.length, 0, mresult);
                }
            }
        }.start();
    }

    /**
     * @function 发送当前系统时间
     */
    private static void sendCurrentTime() {
        // Formats the local time as 14 digits from year to second and sends it nested as
        // {"param":{"time":...}}. The write waits for no reply, and an IOException is only
        // printed.
        JSONObject param = new JSONObject();
        Date date = new Date();
        String timeformat = "yyyyMMddHHmmss";
        // SimpleDateFormat uses the default time zone, so the value sent is the device's local
        // time.
        SimpleDateFormat timeformatStyle = new SimpleDateFormat(timeformat);
        String currentTime = timeformatStyle.format(date);

        JSONObject jsonObject = new JSONObject();
        try {
            param.put("time", currentTime);
            jsonObject.put("param", param);
        } catch (JSONException e) {
            LogUtil.d(TAG, "下发时间，json异常了");
            e.printStackTrace();
        }
        LogUtil.d(TAG, "发出去的时间参数" + currentTime);
        byte[] sendcmd = NewCommandGenerator.GetCurrentTimeOrder.genCmd(jsonObject.toString());
        try {
            BTChannel.writeOnly(sendcmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, created by setCommunicationHub. It forwards to the current static protocol
     * once askA9 has set one.
     */
    public class BtServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int type, int arg1, int arg2, Object obj) {
            // Read once into a local so that a concurrent replacement by askA9 cannot split the
            // null check and the call across two different values.
            IMyProtocol protocol = workSpeedProtocol;
            if (protocol != null) {
                protocol.onNotify(type, arg1, arg2, obj);
            }
        }
    }

    private static class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int type, int arg1, int arg2, Object obj) {
            switch (type) {
                // For this type, obj must be a MySpeedModuleProperty and arg1 the region number.
                // The region number is stored for SpeedManager113 before the UI is told.
                case -87: // version and region reply
                    if (uiCallback != null) {
                        SpeedManager113.regionNo = arg1;
                        uiCallback.speedModulePropertyReport((SuperMRveResultCeil.MySpeedModuleProperty) obj);
                        LogUtil.d(TAG, "向界面返模块概要信息");
                    }
                    // The time is sent even when no UI callback is set.
                    sendCurrentTime();
                    break;
                case -31: // module wait timeout
                    // Uses the same state 225 that askA9 reports for communication failures and
                    // timeouts.
                    uiCallback.reportState(225, "模块超时未返回");
                    break;
                default:
                    break;
            }
        }
    }
}
