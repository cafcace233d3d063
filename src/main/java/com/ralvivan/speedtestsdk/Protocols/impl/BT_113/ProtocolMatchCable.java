/*
 * Keeps a callback but decodes nothing: analysisAndReturn always returns null, and onNotify and
 * setFromProtocolRevCallback have empty bodies, so the stored callback is never called.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;

public class ProtocolMatchCable implements IMyProtocol {
    public static String TAG = "ProtocolMatchCable";
    ProToManagerCallback mProToManagerCallback;

    public ProtocolMatchCable(ProToManagerCallback protocolCallback) {
        mProToManagerCallback=protocolCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
