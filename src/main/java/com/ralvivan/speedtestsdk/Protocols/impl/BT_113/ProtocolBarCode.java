/*
 * Decodes frames for a service-lock command and a barcode command. analysisAndReturn turns a reply
 * frame into a Boolean lock result or a barcode String. onNotify cuts the payload out of a pushed
 * frame and passes the result to the callback given at construction. That callback is used without
 * a null check, so it must be set before any notification arrives.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;

import java.io.UnsupportedEncodingException;

public class ProtocolBarCode implements IMyProtocol {
    public static String TAG = "ProtocolBarCode";

    ProToManagerCallback mProToManagerCallback;

    public ProtocolBarCode(ProToManagerCallback protocolCallback) {
        mProToManagerCallback=protocolCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        String tmp;
        // Byte 7 holds the command code. The 0xEB branch also reads byte 9 as its status, so such
        // a frame needs at least 10 bytes.
        switch (data[7]) {
            case (byte) 0xEB://业务锁
                if (data[9] == 0x10
                        || data[9] == 0x20
                        ) {
                    return true;
                } else if (data[9] == 0x11
                        || data[9] == 0x21
                        ) {
                    return false;
                }
                // any other status falls through to the barcode parsing
            case (byte) 0xEC://条码
                tmp = "";
                byte[] set = null;
                // Byte 6 is a signed length that includes 12 bytes of framing, so the payload is
                // data[6]-12 bytes starting at index 8. For example, data[6]=20 copies indices 8
                // to 15, and the second test (16 <= data.length) keeps that copy in range. Length
                // bytes of 0x80 and up are negative and fail the first test, which leaves an empty
                // string.
                if (data[6] >= 12 && data[6] - 4 <= data.length) {
                    set = new byte[data[6] - 8 - 4 ];
                    System.arraycopy(data,8, set, 0, data[6] - 8 - 4 );
                }
                if (set != null) {
                    try {
                        tmp = new String(set, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return tmp;
            // Unknown commands are logged and answered with an empty string, the same value a
            // barcode frame with no payload returns.
            default: {
                LogUtil.e(TAG,"protocol err");
                break;
            }
        }
        return "";
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {
        int len=extendCmd_ErrorCode;
        byte[] data= (byte[]) o;
        byte[] set = null;
        // Here the length comes in through the second argument and the payload starts one byte
        // later, at index 9, so it is len-13 bytes. For example, len=20 gives indices 9 to 15. At
        // 14 or less no payload is cut and a barcode reports an empty string.
        if (len>14) {
            set = new byte[len - 8 - 4 - 1];
            System.arraycopy(data, 9, set, 0, len - 8 - 4 - 1);
        }
        byte rig = (byte) proType;
        // Casting to byte lets the byte-valued labels match proType whether it arrives as 0xeb or
        // in its sign-extended form. The callback still receives proType unchanged.
        switch (rig) {
            case (byte) 0xeb://业务锁
                // The lock status byte is sign-extended, so values of 0x80 and above reach the
                // callback as negative numbers.
                int type=data[9];

                mProToManagerCallback.onNotify(proType, type, 0,null);
                break;
            case (byte) 0xec://条码
                String tmp="";
                if (set != null) {
                    try {
                        tmp = new String(set, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                mProToManagerCallback.onNotify(proType, 0, 0,tmp);
                break;
            case (byte) 0xe1://认证锁
                mProToManagerCallback.onNotify((byte) 0xe1, 0, 0,null);
                break;
            default:
                LogUtil.e(TAG, "protocol err");
                break;
        }
    }

    /**
     * Does nothing: onNotify keeps using the callback passed to the constructor.
     */
    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
