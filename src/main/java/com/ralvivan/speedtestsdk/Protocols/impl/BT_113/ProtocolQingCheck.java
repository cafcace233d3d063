/*
 * Handles replies to power and check commands. onNotify reduces each frame to the status byte at
 * index 9 and sends it in a form that depends on the operate code. analysisAndReturn turns a 0xB4
 * reply into a boolean for a caller that reads the result directly.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;

public class ProtocolQingCheck implements IMyProtocol
{
    ProToManagerCallback mProToManagerCallback;
    public static String TAG = "ProtocolQingCheck";
    /**
     * Power status codes; the start-check codes below reuse 0x10 and 0x11, so which meaning
     * applies depends on the operate code.
     */
    final int POWER_ON_SUCCESS = 0x10;
    final int POWER_ON_FAIL = 0x11;
    final int POWER_OFF_SUCCESS = 0x20;
    final int POWER_OFF_FAIL = 0x21;
    final int START_QING_CHECK_SUCCESS = 0x10;
    final int START_QING_CHECK_FAIL = 0x11;

    public ProtocolQingCheck(ProToManagerCallback mProToManagerCallback)
    {
        this.mProToManagerCallback = mProToManagerCallback;
    }

    @Override
    public void onNotify(int operateCode, int dataLen, int stateCode, Object payloadObject)
    {
        byte[] payLoadByte = (byte[]) payloadObject;
        // A status byte exists only in a frame of at least ten bytes; without it the status
        // branches send no callback.
        boolean hasState = payLoadByte != null && payLoadByte.length > 9;
        switch ((byte) operateCode)
        {
            case (byte) 0xB4:
                if (!hasState)
                {
                    break;
                }
                // Sends byte 9 boxed as a Byte, while 0xB8 boxes it as an Integer, so the receiver
                // must cast each to the matching type.
                mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, payLoadByte[9]);
                break;
            case (byte) 0xB8:
                if (!hasState)
                {
                    break;
                }
                mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, (int) payLoadByte[9]);
                break;
            case (byte) 0xB2:
                if (!hasState)
                {
                    break;
                }
                // Any status other than 0x10 counts as failure.
                if (payLoadByte[9] == START_QING_CHECK_SUCCESS)
                {
                    mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, true);
                }
                else
                {
                    mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, false);
                }
                break;
            case (byte) 0xE1:
                mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, payloadObject);
                break;
        }

    }

    @Override
    public Object analysisAndReturn(byte[] payloadData)
    {
        // Only a frame whose byte 7 is 0xB4 is judged: 0x10 or 0x20 at byte 9 means success, and
        // 0x11 or 0x21 means failure.
        if (payloadData != null && payloadData.length > 9 && payloadData[7] == (byte) 0xB4)
        {
            if (payloadData[9] == POWER_ON_SUCCESS || payloadData[9] == POWER_OFF_SUCCESS)
            {
                return true;
            }

            else if (payloadData[9] == POWER_ON_FAIL || payloadData[9] == POWER_OFF_FAIL)
            {
                return false;
            }

        }
        // Reached for short or non-0xB4 frames and for unknown status values; all of these return
        // false.
        LogUtil.e(TAG, "protocol err");
        return false;
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback mProToManagerCallback)
    {

    }
}
