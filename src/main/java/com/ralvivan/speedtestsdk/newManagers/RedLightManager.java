/*
 * Switches the red-light power path on and off through BTChannel. Each command blocks up to 5000
 * ms and returns true whenever writeSync finishes without an IOException, whatever the reply.
 * setCommunicationHub registers BTServerCallbackImpl on BTChannel and builds a ProtocolMatchCable
 * parser that reports to MProToMangerCallbackRedLight. No constructor calls it, so notifications
 * reach the parser only after the caller has run it.
 */
package com.ralvivan.speedtestsdk.newManagers;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolMatchCable;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;

import java.io.IOException;

public class RedLightManager implements IRedLightManager {
    /**
     * Null until setCommunicationHub runs; BTServerCallbackImpl dereferences it for every
     * notification.
     */
    private IMyProtocol mIProtocolRedLight = null;
    private static String TAG = "RedLightManager";

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolRedLight = new ProtocolMatchCable(new MProToMangerCallbackRedLight());
    }

    @Override
    public boolean startRedLight() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.RedLightPowerOn.genCmd();
        try {
            // The reply bytes are discarded; only an IOException makes the result false.
            BTChannel.writeSync(cmd, 5000);
            Log.e(TAG, "红光上电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean stopRedLight() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.RedLightPowerOff.genCmd();
        try {
            BTChannel.writeSync(cmd, 5000);
            Log.e(TAG, "红光断电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class BTServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            mIProtocolRedLight.onNotify(what, arg1, arg2, arg);
        }
    }

    private class MProToMangerCallbackRedLight extends ProToManagerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
        }
    }
}
