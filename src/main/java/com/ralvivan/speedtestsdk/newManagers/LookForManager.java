/*
 * Powers the lookfor circuit on and off over BTChannel. Each call waits up to 1000 ms for the
 * reply and passes the reply bytes to a ProtocolLookfor parser; the parser's boolean verdict
 * becomes the result. The constructor creates that parser, and no channel callback is registered,
 * so both calls work synchronously.
 */
package com.ralvivan.speedtestsdk.newManagers;

import android.util.Log;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolLookfor;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.io.IOException;

public class LookForManager implements ILookForManager {
    /**
     * Static, so each new LookForManager replaces the parser used by every instance.
     */
    private static IMyProtocol myProtocol;
    private static String TAG = "LookForManager";

    public LookForManager() {
        setCommunicationHub();
    }

    @Override
    public boolean startLookfor() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.LookforPowerOn.genCmd();
        try {
            byte[] revCmd = BTChannel.writeSync(cmd, 1000);
            Log.e(TAG, "循迹上电");
            // analysisAndReturn yields an Object that must be a Boolean here. On IOException the
            // result stays false.
            result = (boolean) myProtocol.analysisAndReturn(revCmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean closeLookfor() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.LookforPowerOff.genCmd();
        try {
            byte[] revCmd = BTChannel.writeSync(cmd, 1000);
            Log.e(TAG, "寻迹断电");
            result = (boolean) myProtocol.analysisAndReturn(revCmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setCommunicationHub() {
        myProtocol = new ProtocolLookfor();
    }

}
