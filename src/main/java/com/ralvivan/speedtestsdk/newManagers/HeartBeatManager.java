package com.ralvivan.speedtestsdk.newManagers;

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

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 心跳管理
 */

public class HeartBeatManager implements IHeartBeat {
    private IMyProtocol mIProtocol_HeartBeant = null;
    public static final String TAG = HeartBeatManager.class.getSimpleName();

    /**
     * Never assigned, so it is 0. Scheduling and removal both use what = 0 on this handler.
     */
    private static int MESSAGE_HEART_START;

    /**
     * Whether the heartbeat is currently enabled.
     */
    private static volatile boolean sHeartBeatEnabled;

    /**
     * Created when the class loads, on the main Looper, so the loading thread needs no Looper.
     */
    static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_HEART_START) {
                inHeartBeat(true);
            }
            return true;
        }
    });

    public HeartBeatManager() {
        setCommunicationHub();
    }


    @Override
    public void setCommunicationHub() {
        //建立连接的
        BTChannel.setFromChannelRevCallBack(new HeartBeatManager.BTServerCallbackImpl());
        //创建协议
        mIProtocol_HeartBeant = new ProtocolTcpDumpVer1(new HeartBeatManager.MProToMangerCallbackHeartBeat());
    }

    /**
     * 心跳
     */
    private static void inHeartBeat(boolean heartBeat) {
        // Failures are printed and the next beat is scheduled, so a lost reply does not end the
        // cycle.
        if (heartBeat) {
            byte[] cmd = NewCommandGenerator.HeardBeat.genCmd();
            try {
                BTChannel.writeAndRve(cmd, 2000);
                LogUtil.d(TAG, "心跳---------------》》");
            } catch (IOException e) {
                e.printStackTrace();
                scheduleNextBeat();
            } catch (TimeoutException e) {
                e.printStackTrace();
                scheduleNextBeat();
            }
        }
    }

    private static void scheduleNextBeat() {
        if (sHeartBeatEnabled) {
            handler.removeMessages(MESSAGE_HEART_START);
            handler.sendEmptyMessageDelayed(MESSAGE_HEART_START, 60 * 1000);
        }
    }

    /**
     * 开启心跳
     *
     * @param heartBeat true开启，false 关闭
     */
    @Override
    public void heartBeat(boolean heartBeat) {
        sHeartBeatEnabled = heartBeat;
        if (heartBeat) {
            // The first beat goes out 2000 ms after enabling.
            handler.sendEmptyMessageDelayed(MESSAGE_HEART_START, 2000);
        } else {
            // Queued beats are removed. An 0xAD reply arriving later does not schedule another.
            handler.removeMessages(MESSAGE_HEART_START);
        }
    }


    /**
     * 心跳下层通信回调
     */
    public static class MProToMangerCallbackHeartBeat extends ProToManagerCallback {

        @Override
        public void onNotify(int a, int status, int ret, Object c) {
            switch ((byte) a) {
                case (byte) 0xAD:
                    // Each reply schedules the next beat 60 s later, so beats repeat about once a
                    // minute plus the round trip.
                    scheduleNextBeat();
                    BTChannel.stopRveThread();
                    LogUtil.d(TAG, "收到心跳--------------->>");
                    break;
                case (byte) 0xE1:
                    // The receive thread ended without a reply, so the next beat is scheduled here.
                    scheduleNextBeat();
                    break;
                default:
                    break;
            }
        }
    }

    public class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int a, int b, int c, Object d) {
            mIProtocol_HeartBeant.onNotify(a, b, c, d);
        }
    }


}
