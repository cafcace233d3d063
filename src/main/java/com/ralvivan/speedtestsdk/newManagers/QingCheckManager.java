/*
 * Drives the QingCheck sequence over BTChannel: power on, start a check, take count reports, then
 * power off. qingCheckPowerOn stores the static UI callback and sends its command with a 1000 ms
 * wait; power-off and start are write-only sends. Outcomes arrive later as notifications, routed
 * from BTServerCallbackImpl through ProtocolQingCheck to MProToMangerCallbackPon. That handler
 * turns each outcome into a state code on the UI callback, restarts BTChannel's receive thread
 * with a new duration after success steps, and acknowledges each count report. qingCheckPowerOn
 * must run first, since only it sets the callback the handler uses.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolQingCheck;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.QingCheckApi;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class QingCheckManager implements IQingCheckManager {
    /**
     * Static, so the most recently constructed manager's parser serves all instances.
     */
    private static IMyProtocol myProtocol;
    /**
     * Set only by qingCheckPowerOn and read by every handler branch.
     */
    public static QingCheckApi.QingCheckResultCallback mQingCheckUiCallback;
    private static String TAG = "QingCheckManager";

    public QingCheckManager() {
        setCommunicationHub();
    }

    @Override
    public boolean qingCheckPowerOn(QingCheckApi.QingCheckResultCallback cb) throws InterruptedException {
        if (cb == null) throw new IllegalArgumentException();
        mQingCheckUiCallback = cb;
        byte[] powerOnCmd = NewCommandGenerator.QingCheckPowerOn.genCmd();
        LogUtil.i(TAG, "清查上电-->" + BytesTools.hexStringOf(powerOnCmd));
        try {
            BTChannel.writeAndRve(powerOnCmd, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            BTChannel.stopRveThread();
            mQingCheckUiCallback.onRevState(162, "清查上电失败");
        } catch (TimeoutException e) {
            e.printStackTrace();
            BTChannel.stopRveThread();
            mQingCheckUiCallback.onRevState(225, "Timeout");
            BTChannel.stopRveThread();
        }
        // Returns true even when the write fails or times out; those outcomes go to the callback.
        // The device's answer arrives as what code -76.
        return true;
    }

    @Override
    public boolean qingCheckPowerOff() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.QingCheckPowerOff.genCmd();
        LogUtil.i(TAG, "清查断电-->" + BytesTools.hexStringOf(cmd));
        try {
            // Does not wait. True means only that the write did not throw; the device answers with
            // state 32 or 33 under code -76.
            BTChannel.writeOnly(cmd);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean startQingCheck() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.StartQingCheck.genCmd();
        LogUtil.i(TAG, "发出清查指令-->" + BytesTools.hexStringOf(cmd));
        try {
            // The check's outcome arrives as code -78.
            BTChannel.writeOnly(cmd);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        myProtocol = new ProtocolQingCheck(new MProToMangerCallbackPon());
    }

    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            myProtocol.onNotify(what, arg1, arg2, arg);
        }
    }

    private class MProToMangerCallbackPon extends ProToManagerCallback {
        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            // Codes compare by their low 8 bits, so ints of 180, 178, 184 and 225 match -76, -78,
            // -72 and -31.
            switch ((byte) what) {
                case -76:
                    // arg must be a Byte, or the cast throws ClassCastException. States not listed
                    // below do nothing.
                    byte state = (byte) arg;
                    switch (state) {
                        case 16:
                            //清查上电成功
                            BTChannel.stopRveThread();
                            mQingCheckUiCallback.onRevState(161, "清查上电成功");
                            // 10 * 60 * 1000000 is 600000000, which fits in an int. The count
                            // branch passes the same value as a long.
                            BTChannel.startRveThread(10 * 60 * 1000000);
                            break;
                        case 17:
                            //清查上电失败
                            BTChannel.stopRveThread();
                            mQingCheckUiCallback.onRevState(162, "清查上电失败");
                            break;
                        case 32:
                            //清查断电成功
                            BTChannel.stopRveThread();
                            mQingCheckUiCallback.onRevState(163, "清查断电成功");
                            break;
                        case 33:
                            //清查断电失败
                            BTChannel.stopRveThread();
                            mQingCheckUiCallback.onRevState(164, "清查断电失败");
                            break;
                    }
                    break;
                case -78:
                    // arg must be a Boolean.
                    boolean supported = (boolean) arg;
                    if (supported) {
                        //清查测试成功
                        BTChannel.stopRveThread();
                        // On success the receive thread restarts with 300000 before the state is
                        // reported; on failure the thread is left running as it was.
                        BTChannel.startRveThread(300000);
                        mQingCheckUiCallback.onRevState(165, "清查测试成功");
                    } else {
                        //清查测试失败
                        mQingCheckUiCallback.onRevState(166, "清查测试失败");
                    }
                    break;
                case -31:    //超时
                    // Only reports the state; unlike the other branches, it leaves the receive
                    // thread alone.
                    mQingCheckUiCallback.onRevState(225, "Timeout");
                    break;
                case -72:
                    // arg must be an Integer.
                    int count = (int) arg;
                    BTChannel.stopRveThread();
                    // The receive thread restarts before the count reaches the UI, and the
                    // acknowledgement goes out after. A failed acknowledgement is only printed.
                    BTChannel.startRveThread(600000000L);
                    mQingCheckUiCallback.onRevQingChececkState(count);
                    //回复清查成功
                    byte[] replyCmd = NewCommandGenerator.ReplyQingCheckSuc.genCmd();
                    try {
                        BTChannel.writeOnly(replyCmd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


}
