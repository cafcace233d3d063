/*
 * Switches the flashlight on and off by sending synchronous commands over BTChannel, and reports
 * only whether each write went through. setCommunicationHub registers BTServerCallbackImpl on the
 * channel and creates the protocol that notifications are forwarded to; the class never calls it
 * itself. The protocol's callback ignores every notification.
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

/**
 * 手电管理类
 */
public class FlashLightManager implements IFlashLightManager {

    /**
     * Stays null until setCommunicationHub runs, and BTServerCallbackImpl forwards to it.
     */
    private IMyProtocol mIProtocolFlashLight = null;
    private static String TAG = FlashLightManager.class.getSimpleName();

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolFlashLight = new ProtocolMatchCable(new MProToMangerCallbackFlashLight());

    }

    @Override
    public boolean startFlashLight() throws InterruptedException {
        boolean result = false;
        byte[] cmd_powerOn = NewCommandGenerator.FlashLightPowerOn.genCmd();
        try {
            // The reply is discarded. True means only that writeSync returned within the 5000
            // timeout without an IOException.
            BTChannel.writeSync(cmd_powerOn, 5000);
            Log.e(TAG, "手电上电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean stopFlashLight() throws InterruptedException {
        boolean result = false;
        byte[] cmd_powerOff = NewCommandGenerator.FlashLightPowerOff.genCmd();
        try {
            BTChannel.writeSync(cmd_powerOff, 5000);
            result = true;
            Log.e(TAG, "手电断电");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class MProToMangerCallbackFlashLight extends ProToManagerCallback {
        /**
         * Empty, so notifications routed through the protocol have no effect in this manager.
         */
        @Override
        public void onNotify(int a, int b, int c, Object d) {
        }
    }

    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int a, int b, int c, Object d) {
            mIProtocolFlashLight.onNotify(a, b, c, d);
        }
    }
}
