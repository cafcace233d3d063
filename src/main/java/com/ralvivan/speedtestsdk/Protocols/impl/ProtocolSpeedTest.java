package com.ralvivan.speedtestsdk.Protocols.impl;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.ProtocolSpeedTestVer1_Huaxia;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.ProtocolSpeedTestVer1_M2p;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.ProtocolSpeedTestVer1_M2pFFZhejiang;
import com.ralvivan.speedtestsdk.Tool.ConStatic;
import com.ralvivan.speedtestsdk.newProtocols.ProtocolFactory;

/**
 * Speed-test protocol of the old managers. The base class reads the family (byte 1) and the
 * variant (byte 3) of each frame, keeps the parser for them in mIProtocol and hands the frame on;
 * the PDA_M2P and BOX_AP parsers extend it and override onNotify.
 */
public class ProtocolSpeedTest implements IMyProtocol {

    public static IMyProtocol mIProtocol;
    private static int mFamily, mVariant;

    protected ProToManagerCallback mProToManagerCallback;

    public ProtocolSpeedTest(ProToManagerCallback proToManagerCallback) {
        mProToManagerCallback = proToManagerCallback;
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {
        mProToManagerCallback = protocolCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        byte[] frame = obj instanceof byte[] ? (byte[]) obj : null;
        if (frame == null || frame.length < 4) {
            // Channel events without a frame (such as 180, link lost) go up unchanged.
            mProToManagerCallback.onNotify(what, arg1, arg2, obj);
            return;
        }
        synchronized (ProtocolSpeedTest.class) {
            if (mIProtocol == null || mFamily != frame[1] || mVariant != frame[3]) {
                mIProtocol = parserFor(frame);
                mFamily = frame[1];
                mVariant = frame[3];
            }
        }
        if (mIProtocol == null) {
            return;
        }
        mIProtocol.setFromProtocolRevCallback(mProToManagerCallback);
        mIProtocol.onNotify(what, arg1, arg2, obj);
    }

    private static IMyProtocol parserFor(byte[] frame) {
        switch (frame[1]) {
            case ConStatic.PROTOCOL_M2P:
                return new ProtocolSpeedTestVer1_M2p(null);
            case ConStatic.PROTOCOL_HUAXIA:
                return new ProtocolSpeedTestVer1_Huaxia(null);
            case ConStatic.PROTOCOL_FFZHEJIANG:
                return new ProtocolSpeedTestVer1_M2pFFZhejiang(null);
            default:
                return ProtocolFactory.getSpeedTestProtocol(frame);
        }
    }
}
