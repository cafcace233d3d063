/*
 * Decodes power-control replies and ONU information records for a device check. analysisAndReturn
 * maps the status byte of a 0xB5 reply to a Boolean. onNotify turns pushed frames into values for
 * the callback given at construction: a Boolean for 0xB6, the raw status byte for 0xB5, a list of
 * HeCheckInfoBean records for 0xB7, and the raw frame for 0xE1. Each record in a 0xB7 frame is a
 * fixed 56-byte block whose fields are cut out at set offsets.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.support.openapi.HeCheckApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProtocolHeCheck implements IMyProtocol {
    public static String TAG="ProtocolHeCheck";

    /**
     * These are status values found in byte 9 of power replies: 0x1n for power on and 0x2n for
     * power off, where a low digit of 0 means success and 1 means failure.
     */
    final int POWER_ON_SUCCESS = 0x10;
    final int POWER_ON_FAIL = 0x11;
    final int POWER_OFF_SUCCESS = 0x20;
    final int POWER_OFF_FAIL = 0x21;
    ProToManagerCallback mProToManagerCallback;

    public ProtocolHeCheck(ProToManagerCallback protocolCallback) {
        mProToManagerCallback=protocolCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        switch (data[7]){
            case (byte)0xB5:{//上电
                // Success in either direction gives true and failure gives false. Any other status
                // falls through to default, is logged, and returns false.
                if (data[9] == POWER_ON_SUCCESS
                        ||data[9] == POWER_OFF_SUCCESS){
                    return true;
                }else if (data[9] == POWER_ON_FAIL
                        || data[9] == POWER_OFF_FAIL
                        ){
                    return false;
                }
            }
            default: {
                LogUtil.e(TAG,"protocol err");
                break;
            }
        }
        return false;
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {
        int len=extendCmd_ErrorCode;
        byte[] dataTmp=new byte[len];
        byte[] data= (byte[]) o;
        byte[] set = null;
        // The byte cast lets the byte-valued labels match proType whether it arrives as 0xB6 or in
        // its sign-extended int form.
        switch ((byte) proType){
            case (byte)0xB6:{
                // Only the power-on success status counts as true here; power-off success (0x20)
                // is reported as false.
                if (data[9] == POWER_ON_SUCCESS){
                    mProToManagerCallback.onNotify(proType,len,extendData_SubType,true);
                }else {
                    mProToManagerCallback.onNotify(proType, len, extendData_SubType, false);
                }
                break;
            }
            case (byte)0xB5:{
                // The raw status byte is passed through, boxed as a Byte.
                mProToManagerCallback.onNotify(proType,len,extendData_SubType, data[9]);
                break;
            }
            case (byte)0xB7:{
                // Byte 8 is the record count, byte 9 the PON type, and records start at index 10.
                // The count is clamped to what the frame can hold. For example, a 122-byte frame
                // fits (122-10)/56 = 2 records, so a count of 5 is cut to 2, and a negative signed
                // count becomes 0.
                int leng=data[8];
                int maxRecords=Math.max(0,(data.length-10)/56);
                if (leng<0){
                    leng=0;
                }else if (leng>maxRecords){
                    leng=maxRecords;
                }
                set=new byte[leng*56];
                System.arraycopy(data,10,set,0,leng*56);
                String pon="";
                // Any PON byte other than 0 or 1 leaves the label empty.
                if (data[9]==0x0){
                    pon="EPON";
                }else if (data[9]==0x1){
                    pon="GPON";
                }
                //set 取回来的是hex  需要转回asic
                List<HeCheckApi.HeCheckInfoBean> list=new ArrayList<>();
                int addNum=0;
                for (int i = 0; i < leng; i++) {
                    HeCheckApi.HeCheckInfoBean heCheckInfoBean=new HeCheckApi.HeCheckInfoBean();
                    heCheckInfoBean.pon=pon;
                    try {
                        // In each field, a first byte of 0xFF marks the field as absent and gives
                        // an empty string. The serial number is 4 bytes read as text followed by 4
                        // bytes rendered as hex. For example, text ABCD followed by bytes 12 34 56
                        // 78 gives ABCD12345678.
                        if (set[addNum]==(byte)0xFF){
                            heCheckInfoBean.sn="";
                        }else {
                            String snTmp = new String(set,addNum,4,"iso8859-1");
                            byte[] snHex=new byte[4];
                            System.arraycopy(set,addNum+4,snHex,0,4);
                            heCheckInfoBean.sn=snTmp+hexStringOf(snHex);
                        }

                        if (set[addNum+8]==(byte)0xFF){
                            heCheckInfoBean.pwd1="";
                        }else {
                            // Text fields keep their full fixed width (10, 24 and 12 bytes), so
                            // any padding bytes stay in the string.
                            String pwdTmp1 = new String(set, addNum+8, 10,"iso8859-1");
                            heCheckInfoBean.pwd1=pwdTmp1;
                        }
                        if (set[addNum+18]==(byte)0xFF){
                            heCheckInfoBean.loid="";
                        }else {
                            String loidTmp = new String(set, addNum + 18, 24,"iso8859-1");
                            heCheckInfoBean.loid=loidTmp;
                        }
                        if (set[addNum+42]==(byte)0xFF){
                            heCheckInfoBean.pwd2="";
                        }else {
                            String pwdTmp2 = new String(set, addNum + 42, 12,"iso8859-1");
                            heCheckInfoBean.pwd2=pwdTmp2;
                        }
                        if (set[addNum+54]==(byte)0xFF){
                            heCheckInfoBean.opm1="";
                        }else {
                            // The two power bytes use sign and magnitude: the top bit is the sign
                            // and the other 15 bits are hundredths. For example, 0x81 0x2C gives
                            // "-" with 0x012C = 300, so the value is -3.0.
                            byte tmpBut[] = new byte[2];
                            System.arraycopy(set, addNum + 54, tmpBut, 0, 2);
                            if ((tmpBut[0] & 0x80) == 0x80) {
                                heCheckInfoBean.opm1 = "-";
                            } else {
                                heCheckInfoBean.opm1 = "+";
                            }
                            int ab = ((tmpBut[0] & 0x7F) << 8) | (tmpBut[1] & 0xFF);
                            heCheckInfoBean.opm1 = heCheckInfoBean.opm1 + String.valueOf((double) ab / 100);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The offset advances one whole 56-byte record per loop, whichever fields were
                    // absent.
                    addNum += 56;
                    list.add(heCheckInfoBean);
                }
                // The list is sent along with the frame length from the second argument, not with
                // the record count.
                mProToManagerCallback.onNotify(proType,len,extendData_SubType,list);
                break;
            }
            case (byte) 0xE1:
                mProToManagerCallback.onNotify(proType,len,extendData_SubType,data);
                break;
            default:
                break;
        }
    }

    /**
     * Renders each byte as two uppercase hex digits, masking with 15 so that negative bytes work.
     * For example, {0x1A, (byte)0xFF} gives 1AFF. A null array gives the text NULL.
     */
    public String hexStringOf(byte... bytes) {
        if (bytes == null) {
            return "NULL";
        } else {
            char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            StringBuilder debugsb = new StringBuilder(bytes.length * 4);

            for (byte b : bytes) {
                debugsb.append(hex[b >> 4 & 15]);
                debugsb.append(hex[b & 15]);
            }

            return debugsb.toString().trim();
        }
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
