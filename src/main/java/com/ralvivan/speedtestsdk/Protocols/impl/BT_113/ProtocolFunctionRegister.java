/*
 * Reads a 64-bit value from a reply frame with command code 0xED, logging the whole frame in hex
 * first. The result is returned boxed as a Long. Any other command code yields 0L.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.support.util.BytesTools;

public class ProtocolFunctionRegister implements IMyProtocol {

    private final static String TAG = "ProtocolFunctionRegister";

    @Override
    public Object analysisAndReturn(byte[] data) {
        LogUtil.i(TAG,"rve versioncode --->" + BytesTools.hexStringOf(data));
        long longTemp = 0;

        switch (data[7]){
            case (byte) 0xED:{
                // Only a frame of exactly 21 bytes is decoded: its 8 bytes from index 9 go through
                // BytesTools.LongOfAsH2L. A 0xED frame of any other length falls through to
                // default and also returns 0.
                if (data[7] == (byte) 0xED && data.length == 21) {
                    byte[] set = null;
                    set = new byte[8];
                    System.arraycopy(data, 9, set, 0, 8);
                    longTemp = BytesTools.LongOfAsH2L(set);
                    return longTemp ;
                }
            }
            default: {
                break;
            }
        }
        return longTemp;
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {

    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }

}
