/*
 * Passes replies on to the callback fixed by the constructor. onNotify switches on the operate
 * code as received. For 0xF4 it forwards the status byte at index 8; for any other code it
 * forwards only the code.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;

public class ProtocolTcpDumpVer1 implements IMyProtocol
{
    ProToManagerCallback mProToManagerCallback;
    public static String TAG = "ProtocolTcpDumpVer1";

    public ProtocolTcpDumpVer1(ProToManagerCallback mProToManagerCallback)
    {
        this.mProToManagerCallback = mProToManagerCallback;
    }


    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback mProToManagerCallback)
    {
    }

    @Override
    public void onNotify(int operateCode, int dataLen, int stateCode, Object payloadObject)
    {
        byte[] payLoadByte = (byte[]) payloadObject;

        // The case labels are byte casts, so they equal -12, -15 and -31; an operateCode that
        // arrives as 244, 241 or 225 misses them and takes the default branch.
        switch (operateCode)
        {
            case (byte) 0xF4:
                // Byte 8 is read, so a frame under nine bytes is dropped with no callback.
                if (payLoadByte == null || payLoadByte.length < 9)
                {
                    break;
                }
                int state = payLoadByte[8];
                mProToManagerCallback.onNotify(operateCode, state, 0, null);
                break;

            case (byte) 0xF1:
                // Produces the same call as the default branch.
                mProToManagerCallback.onNotify(operateCode, 0, 0, null);
                break;
            case (byte) 0xE1:
                mProToManagerCallback.onNotify((byte) 0xE1, 0, 0, null);
                break;
            default:
                mProToManagerCallback.onNotify(operateCode, 0, 0, null);
                break;
        }
    }

    @Override
    public Object analysisAndReturn(byte[] payloadData)
    {
        return null;
    }
}
