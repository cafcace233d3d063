/*
 * Decodes power-reading frames and hands the results to the manager callback. onNotify switches on
 * the low byte of the operate code. Error, 0x07, 0x09 and 0x0B frames are passed on with little or
 * no change, and 0x08 frames are decoded into a PonTestOpenApi.PonValueBean with wavelength, dBm
 * reading, power reading and unit. Codes not in the switch produce no callback.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import android.util.Log;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.openapi.PonTestOpenApi;

import java.util.HashMap;

public class ProtocolPonVer1 implements IMyProtocol
{

    /**
     * Receives every decoded notification; it is set only in the constructor.
     */
    ProToManagerCallback mProToManagerCallback;
    public static String TAG = "ProtocolPonVer1";

    public ProtocolPonVer1(ProToManagerCallback mProToManagerCallback)
    {
        this.mProToManagerCallback = mProToManagerCallback;
    }


    /**
     * Ignores its argument, so the callback given to the constructor stays in use.
     */
    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback mProToManagerCallback)
    {
    }

    @Override
    public void onNotify(int operateCode, int dataLen, int stateCode, Object payloadObject)
    {
        byte[] payLoadByte = (byte[]) payloadObject;


        // Only the low byte is compared, so an operateCode of 225 or -31 both select the 0xe1
        // branch.
        switch ((byte) operateCode)
        {

            case (byte) 0xe1:
                // Sends the code as (byte) 0xe1, which widens to -31 rather than the value
                // received.
                mProToManagerCallback.onNotify((byte) 0xe1, 0, 0, null);
                break;

            case (byte) 0x07:
                mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, payloadObject);
                break;

            case (byte) 0x08:
                // Bytes up to index 17 are read below, so a shorter frame is dropped with no
                // callback.
                if (payLoadByte == null || payLoadByte.length < 18)
                {
                    break;
                }
                PonTestOpenApi.PonValueBean bean = new PonTestOpenApi.PonValueBean();


                // Byte 9 picks a fixed wavelength label; an unknown code gives "0".
                switch (payLoadByte[9])
                {
                    case (byte) 0x01:
                        bean.wavelength = "1300";
                        break;
                    case (byte) 0x02:
                        bean.wavelength = "1310";
                        break;
                    case (byte) 0x03:
                        bean.wavelength = "1490";
                        break;
                    case (byte) 0x04:
                        bean.wavelength = "1550";
                        break;
                    case (byte) 0x05:
                        bean.wavelength = "1577";
                        break;
                    case (byte) 0x00:
                        bean.wavelength = "850";
                        break;
                    default:
                        bean.wavelength = "0";
                        break;
                }
                String wavelength = bean.wavelength;
                // Bytes 11 and 12 are padded with two leading zeros to four bytes before
                // Utils.byte2Int turns them into the raw power value.
                byte[] bpower = new byte[]{0x00, 0x00, payLoadByte[11], payLoadByte[12]};
                int power = Utils.byte2Int(bpower);

                String sign = "";
                // Byte 10 gives the sign: 1 is minus, 2 is plus, and any other value adds no
                // prefix.
                if (payLoadByte[10] == 0x01)
                {
                    sign = "-";
                }
                else if (payLoadByte[10] == 0x02)
                {
                    sign = "+";
                }

                // In integer arithmetic power * 100 / 100 equals power, so the division by 100.0
                // gives two decimals: a raw 1234 becomes 12.34, and with sign byte 1 the string is
                // -12.34.
                double two = (Math.round(power * 100 / 100));
                two = two / 100.0;
                Double d = new Double(two);

                String streetNumber = sign + d;

                // A plus sign replaces the dBm value with LOW; the same test later sets the power
                // value to LOW and clears the unit.
                if ("+".equals(sign))
                {
                    bean.dbmValue = "LOW";
                }
                else
                {
                    bean.dbmValue = streetNumber;
                }

                byte[] bx = new byte[]{payLoadByte[13], payLoadByte[14], payLoadByte[15], payLoadByte[16]};
                byte[] by = new byte[]{0x00, 0x00, payLoadByte[13], payLoadByte[14]};
                // Only a 22-byte frame supplies a four-byte value from bytes 13 to 16; any other
                // length reads bytes 13 and 14, padded with zeros.
                if (payLoadByte.length != 22)
                {
                    bx = by;
                }
                int px = Utils.byte2Int(bx);
                two = (Math.round(px * 100 / 100));
                two = two / 100.0;
                String fwNumber = "" + new Double(two);
                HashMap<Integer, String> Values = new HashMap<>();


                if ("+".equals(sign))
                {
                    bean.fwValue = "LOW";
                }
                else
                {
                    bean.fwValue = fwNumber;
                }
                String unit = "mW";
                // Byte 17 picks the unit; any code other than 1 or 2 leaves mW.
                if (payLoadByte[17] == 0x01)
                {
                    unit = "nW";
                }
                else if (payLoadByte[17] == 0x02)
                {
                    unit = "uW";
                }
                else if (payLoadByte[17] == 0x03)
                {
                    unit = "mW";
                }


                if ("+".equals(sign))
                {
                    bean.fwUnit = "";
                }
                else
                {
                    bean.fwUnit = unit;
                }
                Log.e(TAG, "波长" + wavelength + "功率" + streetNumber + ";" + fwNumber + unit);
                // Sends the filled bean in place of the raw bytes, with the original code, length
                // and state.
                mProToManagerCallback.onNotify(operateCode, dataLen, stateCode, bean);

                break;

            case (byte) 0x09:
                // Byte 9 goes in the dataLen slot as a signed value, so bytes of 0x80 and up
                // arrive negative.
                if (payLoadByte == null || payLoadByte.length < 10)
                {
                    break;
                }
                mProToManagerCallback.onNotify(operateCode, payLoadByte[9], stateCode, payloadObject);
                break;

            case (byte) 0x0B:
                if (payLoadByte == null || payLoadByte.length < 10)
                {
                    break;
                }
                // Sends only byte 9, with the state set to zero and no payload.
                mProToManagerCallback.onNotify((int) 0x0B, payLoadByte[9], 0, null);
                break;
        }

    }

    /**
     * Always returns null; results leave only through onNotify.
     */
    @Override
    public Object analysisAndReturn(byte[] payloadData)
    {
        return null;
    }


}
