/*
 * Drives the barcode scanner over the shared BTChannel link. It can power the scanner on and off,
 * trigger a scan and wait for the reply, or trigger a scan whose reply arrives later through
 * callbacks. Channel notifications reach BTServerCallbackImpl, which hands them to the static
 * protocol. That protocol was built with MProToMangerCallbackBarCode, which passes decoded scan
 * values and power-off notices to the UI callback given to the constructor. Several methods start
 * or stop BTChannel's receive thread, so the thread's state depends on which of them ran last.
 */
package com.ralvivan.speedtestsdk.newManagers;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolBarCode;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.BarCodeScanApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 条码管理类
 */
public class BarCodeScanManager implements IBarCodeScanManager {
    private static String TAG = BarCodeScanManager.class.getSimpleName();
    private BarCodeScanApi.BarCodeVarlueCallback uiBarCodeCallback;
    /**
     * Static, so constructing another BarCodeScanManager replaces the protocol that every instance
     * forwards to.
     */
    private static IMyProtocol myProtocol;

    public BarCodeScanManager(BarCodeScanApi.BarCodeVarlueCallback uiBarCodeCallback) {
        this.uiBarCodeCallback = uiBarCodeCallback;
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        //创建协议
        myProtocol = new ProtocolBarCode(new MProToMangerCallbackBarCode());
        //建立连接的
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
    }

    @Override
    public boolean startBarCode() throws InterruptedException {
        boolean powerOriginalState = false;
        byte[] reDatas = null;
        byte[] cmd_po = NewCommandGenerator.BarCodePowerOn.genCmd();
        try {
            reDatas = BTChannel.writeSync(cmd_po, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure returns false before the receive thread is started or stopped.
            return false;
        }
        // Success needs a reply whose byte 7 is 0xEB and byte 9 is 0x10. On success the receive
        // thread is started with -1 so later asynchronous replies are read; otherwise it is
        // stopped.
        if (reDatas == null || reDatas[9] != 0x10 || reDatas[7] != (byte) 0xEB) {
            powerOriginalState = false;
            //启动失败，就结束后续操作
            BTChannel.stopRveThread();
            return false;
        } else {
            powerOriginalState = true;
            BTChannel.startRveThread(-1);
            Log.e(TAG, "条码上电");
        }
        if (powerOriginalState) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startBarCodeInterior() throws InterruptedException {
        boolean powerOriginalState = false;
        byte[] reDatas = null;
        byte[] cmd_po = NewCommandGenerator.BarCodePowerOn.genCmd();
        try {
            reDatas = BTChannel.writeSync(cmd_po, 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (reDatas == null || reDatas[9] != 0x10 || reDatas[7] != (byte) 0xEB) {
            powerOriginalState = false;
            //启动失败，就结束后续操作
        } else {
            Log.e(TAG, "条码上电");
            powerOriginalState = true;
        }
        // Unlike startBarCode, the receive thread is stopped whether or not power-on succeeded, so
        // no asynchronous replies are read afterwards.
        BTChannel.stopRveThread();
        if (powerOriginalState) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean closeBarCode() throws InterruptedException {
        boolean powerchangeState = false;
        // The receive thread is stopped before the synchronous write and again after it.
        BTChannel.stopRveThread();
        byte[] reDatas = null;
        byte[] cmd_po = NewCommandGenerator.BarCodePowerOff.genCmd();
        try {
            reDatas = BTChannel.writeSync(cmd_po, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //判断是否执行断电
        if (reDatas == null || reDatas[9] != 0x20) {
            powerchangeState = false;
        } else {
            Log.e(TAG, "条码断电");
            powerchangeState = true;
        }
        BTChannel.stopRveThread();
        if (powerchangeState) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void triggerBarCode() {

        // Fire-and-forget: the scan value arrives later as an 0xEC notification in
        // MProToMangerCallbackBarCode, and write errors are only printed.
        byte[] cmd_tri = NewCommandGenerator.BarCodeTrigger.genCmd();
        try {
            BTChannel.writeOnly(cmd_tri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String synTriggerBarCode() throws InterruptedException {
        byte[] reDatas = null;
        byte[] cmd_tri = NewCommandGenerator.BarCodeTrigger.genCmd();
        try {
            reDatas = BTChannel.writeSync(cmd_tri, 3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String resultStr = "";
        // Returns an empty string when the write fails, no reply comes, or byte 7 is not 0xEC.
        if (reDatas != null && reDatas[7] == (byte) 0xEC) {
            byte[] contentBytes = null;
            int lens = reDatas.length;
            if (reDatas.length > 14) {
                // The content starts at byte 9 and leaves out the last four bytes. A 20-byte reply
                // therefore yields 7 bytes (indexes 9 to 15), and replies of 14 bytes or fewer
                // give an empty string.
                contentBytes = new byte[lens - 9 - 3 - 1];
                System.arraycopy(reDatas, 9, contentBytes, 0, lens - 9 - 3 - 1);
            }
            if (contentBytes != null) {

                try {
                    resultStr = new String(contentBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultStr;
    }

    /**
     * 条码下层通信回调
     */
    private class MProToMangerCallbackBarCode extends ProToManagerCallback {

        @Override
        public void onNotify(int a, int status, int ret, Object c) {
            // The command code in a is compared as a byte, so values above 0x7F still match the
            // byte constants.
            switch ((byte) a) {
                case (byte) 0xEB://断电的处理
                    // Only a status of 0x20 is reported, as power state 1 with true; other
                    // statuses are ignored.
                    if (status == 0x20) {
                        BTChannel.stopRveThread();
                        uiBarCodeCallback.onRevBarCodePowerState(1, true);
                    }
                    break;
                case (byte) 0xEC:
                    // The receive thread is restarted with -1 before the string in c is passed to
                    // the UI callback.
                    BTChannel.startRveThread(-1);
                    uiBarCodeCallback.onRevBarCodeValue((String) c);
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
        public void onNotify(int a, int status, int ret, Object c) {
            // myProtocol is static, so this forwards to whichever protocol the most recent
            // setCommunicationHub call created.
            myProtocol.onNotify(a, status, ret, c);
        }
    }
}
