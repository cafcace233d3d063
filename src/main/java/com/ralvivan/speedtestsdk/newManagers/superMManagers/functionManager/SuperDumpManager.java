/*
 * Runs a packet-capture session on the module: startTcpDump sends the start command with a
 * one-byte mode and then reads replies, and stopTcpDump sends the stop command. Replies pass from
 * BTChannel to BTServerCallbackImpl, then to ProtocolTcpDumpVer1 and MProToMangerCallbackTcpDump,
 * which reports to the static TcpDumpCallBack and drives a heartbeat through a main-Looper
 * Handler. All state is static, so every instance shares the callback, the protocol and the
 * heartbeat schedule.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolTcpDumpVer1;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SuperDumpManager implements ISuperDumpManager {
    public static final String TAG = "SuperDumpManager";
    private static boolean communicationIfOver;
    private static IMyProtocol mIProtocolTcpDump;
    private static int MESSAGE_HEART = 0;
    public static GigaMTcpDumpApi.TcpDumpCallBack mtpcdumpCallback;

    /**
     * Emptied at the start of each capture.
     */
    private static BlockingQueue<byte[]> receivedOrderQueue = new LinkedBlockingQueue<>();

    public SuperDumpManager() {
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolTcpDump = new ProtocolTcpDumpVer1(new MProToMangerCallbackTcpDump());
    }

    @Override
    public void startTcpDump(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack TcpDumpCallback) {
        // The callback is stored before sending, so replies to this command can find it.
        receivedOrderQueue.clear();
        mtpcdumpCallback = TcpDumpCallback;
        byte[] cmd = NewCommandGenerator.StartTcpDump.genCmd(translateDumpType(dumpType));
        try {
            BTChannel.writeOnly(cmd);
            // Reading is ended by stopReadOnly in cases -31 and -12.
            BTChannel.readOnly(30000);
        } catch (IOException e) {
            e.printStackTrace();
            // Reports 225, with 0 as the second argument, to the callback passed in.
            TcpDumpCallback.resultRve(225, 0, "通讯失败");
        }
    }

    @Override
    public void stopTcpDump() {
        byte[] cmd = NewCommandGenerator.StopTcpDump.genCmd();
        try {
            BTChannel.writeOnly(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] translateDumpType(GigaMTcpDumpApi.DumpType dumpType) {
        // monitor sends 1 and disMonitor 0; any other value, including null, leaves the array's
        // default 0.
        byte[] param = new byte[1];
        if (dumpType == GigaMTcpDumpApi.DumpType.monitor) {
            param[0] = 0x01;
        } else if (dumpType == GigaMTcpDumpApi.DumpType.disMonitor) {
            param[0] = 0x00;
        }
        return param;
    }

    /**
     * Created when the class loads, on the main Looper, so the loading thread needs no Looper.
     */
    static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only MESSAGE_HEART, which is 0, triggers a heartbeat; every message is marked
            // handled.
            if (message.what == MESSAGE_HEART)
                heardBeat(true);
            return true;
        }
    });

    private static void heardBeat(boolean b) {
        // false does nothing; the handler always passes true.
        if (b) {
            byte[] heardBeatCmd = NewCommandGenerator.HeardBeat.genCmd();
            try {
                BTChannel.writeOnly(heardBeatCmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class MProToMangerCallbackTcpDump extends ProToManagerCallback {
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {
            // Compared as bytes, so -15 is 0xF1 and -83 is 0xAD. A -15 reply reports 17 and sends
            // the first heartbeat 2 s later; each -83 heartbeat reply schedules the next one 5 s
            // later, so the loop runs until -12.
            switch ((byte) messageType) {
                case -31://模块超时未响应
                    mtpcdumpCallback.resultRve(225, 0, "模块超时未响应");
                    BTChannel.stopReadOnly();
                    break;

                case -12://0xf4 上报抓包结果
                    if (mtpcdumpCallback != null)
                        mtpcdumpCallback.resultRve(34, messageParam1, null);
                    communicationIfOver = true;
                    // Drops any pending heartbeat, so the 5 s cycle ends with the capture result.
                    handler.removeMessages(MESSAGE_HEART);
                    BTChannel.stopReadOnly();

                    break;
                case -15:
                    mtpcdumpCallback.resultRve(17, 0, null);
                    handler.sendEmptyMessageDelayed(MESSAGE_HEART, 2000);
                    break;

                case -83:
                    handler.sendEmptyMessageDelayed(MESSAGE_HEART, 5000);

                    communicationIfOver = true;
                    LogUtil.d(TAG, "收到心跳---------------》》");
                    break;
                default:
                    break;
            }
        }
    }

    public class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {

            mIProtocolTcpDump.onNotify(messageType, messageParam1, messageParam2, object);
        }
    }
}
