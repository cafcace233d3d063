/*
 * Sends dial-test start and stop commands and decodes the synchronous reply bytes into an int
 * result. Both commands use BTChannel.writeSync with a 10 s limit and read fixed offsets of the
 * reply. setCommunicationHub builds a file-operation protocol whose callback is
 * SuperFileOperateManager's, so asynchronous replies reach
 * SuperFileOperateManager.mFileOperateCallback through BTServerCallbackImpl.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolFileOperateionVer1;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.io.IOException;

public class SuperBoceManager implements ISuperBoCeManager {
    public static final String TAG = "SuperBoceManager";
    private final int Boce_Communication_Time_Out = 10000;
    private IMyProtocol mIProtocol_Boce = null;

    @Override
    public void setCommunicationHub() {
        mIProtocol_Boce = new ProtocolFileOperateionVer1(new SuperFileOperateManager.MProToMangerCallbackFileOpr());
    }

    public class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {
            // mIProtocol_Boce stays null until setCommunicationHub has run.
            mIProtocol_Boce.onNotify(messageType, messageParam1, messageParam2, object);
        }
    }

    @Override
    public int startBoCe() {
        int result = 0;
        byte[] cmd = NewCommandGenerator.BoCeStart.genCmd();
        try {
            byte[] bytes = BTChannel.writeSync(cmd, Boce_Communication_Time_Out);
            Log.e(TAG, "拨测启动指令下发");
            // The reply must be at least 10 bytes long. When byte 7 is 0x50, byte 9 is returned as
            // a signed value, so 0xF0 gives -16; otherwise, and on an IO or interrupt failure, the
            // result is 17.
            if (bytes[7] == 0x50) {
                result = (int) (bytes[9]);
            } else {
                result = 17;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = 17;
        } catch (InterruptedException e) {
            e.printStackTrace();
            result = 17;
        }
        return result;
    }

    @Override
    public int stopBoCe() {
        // Returns 0 unless byte 7 is 0x50 and byte 9 is 32 or 33, and also returns 0 when the
        // write fails.
        int result = 0;
        byte[] cmd = NewCommandGenerator.BoCeStop.genCmd();
        try {
            byte[] bytes = BTChannel.writeSync(cmd, Boce_Communication_Time_Out);
            Log.e(TAG, "拨测停止指令下发");
            if (bytes[7] == 0x50 && bytes[9] == 32) {
                result = (int) bytes[9];
            } else if (bytes[7] == 0x50 && bytes[9] == 33) {
                result = (int) bytes[9];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
