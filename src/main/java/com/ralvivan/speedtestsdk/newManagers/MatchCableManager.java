/*
 * Switches cable-matching power on and off through BTChannel. Each call blocks up to 5000 ms on
 * writeSync and returns true once the write completes without an IOException. Device notifications
 * take a separate path: setCommunicationHub registers BTServerCallbackImpl on BTChannel. That
 * callback forwards notifications to a ProtocolMatchCable parser, which reports to
 * MProToMangerCallbackMatchCable.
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

public class MatchCableManager implements IMatchCableManager {
    private static String TAG = "MatchCableManager";
    /**
     * Stays null until setCommunicationHub runs. No constructor calls it, so the caller must
     * invoke it before notifications can be forwarded.
     */
    private IMyProtocol mIProtocolMatchCable = null;

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolMatchCable = new ProtocolMatchCable(new MProToMangerCallbackMatchCable());
    }

    @Override
    public boolean startMatchCable() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.CablePowerOn.genCmd();
        try {
            // The reply bytes are discarded; only an IOException turns the result false.
            BTChannel.writeSync(cmd, 5000);
            Log.e(TAG, "对线上电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean stopMatchCable() throws InterruptedException {
        boolean result = false;
        byte[] cmd = NewCommandGenerator.CablePowerOff.genCmd();
        try {
            BTChannel.writeSync(cmd, 5000);
            Log.e(TAG, "对线断电");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class BTServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            mIProtocolMatchCable.onNotify(what, arg1, arg2, arg);
        }
    }

    private class MProToMangerCallbackMatchCable extends ProToManagerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
        }
    }
}
