/*
 * Runs the check test on the device over BTChannel: power on, start the test, receive its results
 * and power off. Outcomes are reported to a UI callback as numeric states with messages. Commands
 * go out from the public methods, and replies come back through BTServerCallbackImpl into the
 * static protocol and then into MProToMangerCallbackPon. That callback turns each command code
 * into a UI callback and starts or stops the receive thread. The UI callback is a static field set
 * by heCheckPowerOn, so that call must come before startHeCheck or any reply is handled.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolHeCheck;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.HeCheckApi;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 核查管理类
 */
public class HeCheckManager implements IHeCheckManager {
    private static String TAG = HeCheckManager.class.getSimpleName();
    private static IMyProtocol myProtocol;
    /**
     * Public and static, so the callback stored by the latest heCheckPowerOn serves every
     * instance.
     */
    public static HeCheckApi.HeCheckResultCallback mHeCheckUiCallback;

    public HeCheckManager() {
        // 初始化连接
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        // 建立连接的
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        // 创建协议
        myProtocol = new ProtocolHeCheck(new MProToMangerCallbackPon());

    }

    @Override
    public boolean heCheckPowerOn(HeCheckApi.HeCheckResultCallback mHeCheckUiCallback) throws InterruptedException {

        if (mHeCheckUiCallback == null) {
            throw new IllegalArgumentException();
        }

        HeCheckManager.mHeCheckUiCallback = mHeCheckUiCallback;
        byte[] cmd = NewCommandGenerator.HeCheckPowerOn.genCmd();
        LogUtil.i(TAG, "发出核查指令-->" + BytesTools.hexStringOf(cmd));
        try {
            // The power-on result is reported later through the 0xB5 notification; this call
            // returns true as soon as the write succeeds.
            BTChannel.writeAndRve(cmd, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            BTChannel.stopRveThread();
            mHeCheckUiCallback.onRevState(162, "核查上电失败");
            return false;
        } catch (TimeoutException e) {
            // A timeout reports state 225 but still falls through to return true, whereas an
            // IOException returns false.
            e.printStackTrace();
            BTChannel.stopRveThread();
            mHeCheckUiCallback.onRevState(225, "Timeout");
        }

        return true;
    }

    @Override
    public boolean heCheckPowerOff() throws InterruptedException {
        boolean result = false;

        byte[] cmd_powerOff = NewCommandGenerator.HeCheckPowerOff.genCmd();
        LogUtil.i(TAG, "核查断电-->" + BytesTools.hexStringOf(cmd_powerOff));
        try {
            // The outcome arrives later as an 0xB5 notification carrying 0x20 or 0x21. True here
            // means only that the write did not throw.
            BTChannel.writeOnly(cmd_powerOff);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean startHeCheck() throws InterruptedException {

        // Any running receive thread is stopped before the test command is sent with a 300000
        // timeout.
        BTChannel.stopRveThread();
        byte[] cmd = NewCommandGenerator.StartHeCheck.genCmd();
        LogUtil.i(TAG, "触发核查测试-->" + BytesTools.hexStringOf(cmd));
        try {
            BTChannel.writeAndRve(cmd, 300000);

        } catch (Exception e) {
            // Every exception, not only timeouts, is reported as state 225, and the method returns
            // true in all cases.
            e.printStackTrace();
            BTChannel.stopRveThread();
            mHeCheckUiCallback.onRevState(225, "Timeout");
            BTChannel.stopRveThread();
        }

        return true;
    }

    /**
     * 核查通信回调
     */
    private class MProToMangerCallbackPon extends ProToManagerCallback {
        @Override
        public void onNotify(int a, int status, int ret, Object c) {
            switch ((byte) a) {
                case (byte) 0xB5://上电、断电的处理
                    // c is unboxed as a Byte here. Each code stops the receive thread before
                    // reporting, and only a successful power-on (0x10) restarts it for the test.
                    switch ((Byte) c) {
                        case 0x10:
                            BTChannel.stopRveThread();
                            mHeCheckUiCallback.onRevState(161, "核查上电成功");
                            BTChannel.startRveThread(120000000);
                            break;
                        case 0x11:
                            BTChannel.stopRveThread();
                            mHeCheckUiCallback.onRevState(162, "核查上电失败");
                            break;
                        case 0x20:
                            BTChannel.stopRveThread();
                            mHeCheckUiCallback.onRevState(163, "核查断电成功");
                            break;
                        case 0x21:
                            BTChannel.stopRveThread();
                            mHeCheckUiCallback.onRevState(164, "核查断电失败");
                            break;
                    }
                    break;
                case (byte) 0xE1:
                    BTChannel.stopRveThread();
                    mHeCheckUiCallback.onRevState(225, "Timeout");
                    break;
                case (byte) 0xB6:
                    // c is unboxed as a boolean, and only false is reported, as a timeout.
                    if (!(boolean) c) {
                        BTChannel.stopRveThread();
                        mHeCheckUiCallback.onRevState(225, "Timeout");
                    }
                    break;
                case (byte) 0xB7://核查结果的处理
                    // The receive thread is restarted before results are delivered. The device is
                    // then sent an acknowledgement, and a failure of that write is only printed.
                    BTChannel.stopRveThread();
                    BTChannel.startRveThread(120000000);
                    // 核查结果回调
                    mHeCheckUiCallback.onRevHeChececkState((List) c);
                    byte[] reply = NewCommandGenerator.ReplyHeCheckSuc.genCmd();
                    try {
                        BTChannel.writeOnly(reply);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 服务端回调实现类，----> 连接类返回的消息在这里拿到
     */
    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int a, int b, int c, Object d) {
            myProtocol.onNotify(a, b, c, d);
        }
    }
}
