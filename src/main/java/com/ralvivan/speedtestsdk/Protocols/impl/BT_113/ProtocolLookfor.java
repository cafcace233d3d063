/*
 * Maps the status byte of a 0xEF power reply to a Boolean: 0x10 or 0x20 give true, and 0x11 or
 * 0x21 give false. Any other status, or any other command, is logged and answered with an empty
 * String, so callers receive either a Boolean or a String. No callback is held, and the
 * notification methods do nothing.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;

public class ProtocolLookfor implements IMyProtocol {
    public static String TAG="ProtocolLookfor";

    final int POWERONSUCCESS = 0x10;
    final int POWERONFAIL = 0x11;
    final int POWEROFFSUCCESS = 0x20;
    final int POWEROFFFAIL = 0x21;
    public ProtocolLookfor() {
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        switch (data[7]){
            case (byte)0xEF:{//上电
                if (data[9] == POWERONSUCCESS
                        ||data[9] == POWEROFFSUCCESS){
                    return true;
                }else if (data[9] == POWERONFAIL
                        || data[9] == POWEROFFFAIL
                        ){
                    return false;
                }
            }
            default: {
                LogUtil.e(TAG,"protocol err");
                break;
            }
        }
        return "";
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {

    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
