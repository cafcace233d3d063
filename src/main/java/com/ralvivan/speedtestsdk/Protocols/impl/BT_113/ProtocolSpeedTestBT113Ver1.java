/*
 * Decodes speed-test module frames for the manager callback. onNotify cuts the payload out from
 * between the header and the checksum. It then uses the low byte of the operate code to forward
 * single status bytes, UTF-8 text, or JSON mapped into SpeedTestResultBean or
 * SuperMRveResultCeil.MySpeedModuleProperty. The constructor ignores its argument, and
 * setFromProtocolRevCallback must run before any frame arrives, because the callback field is null
 * until then. Error frames (0xe1) are forwarded even without a payload, and unlisted codes are
 * still forwarded with zeros.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.google.gson.JsonObject;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.JsonTool;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.BytesTools;
import com.ralvivan.support.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSpeedTestBT113Ver1 implements IMyProtocol
{

    public static final String TAG = "ProtocolSeedTest";
    /**
     * Assigned only by setFromProtocolRevCallback.
     */
    public ProToManagerCallback myProToManagerCallback;


    public ProtocolSpeedTestBT113Ver1(ProToManagerCallback protocolCallbackx)
    {
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback)
    {
        this.myProToManagerCallback = protocolCallback;
    }


    @Override
    public void onNotify(int operateCode, int dataLen, int stateCode, Object payloadObject)
    {
        byte[] data = (byte[]) payloadObject;
        // Logs the whole frame in hex before any checks run.
        LogUtil.i(TAG, "onNotify---------------->" + BytesTools.hexStringOf(data));
        String jsonStr = null;
        byte[] payloadData = null;
        // A payload is cut only when dataLen covers the header and checksum and fits inside the
        // array; for a dataLen of 20, the eight bytes at indexes 8 to 15 are copied.
        if (dataLen >= 12 && data != null && dataLen <= data.length)
        {
            // payload sits between the 8-byte header and the 4-byte checksum
            int payloadLen = dataLen - 8 - 4;

            payloadData = new byte[payloadLen];
            System.arraycopy(data, 8, payloadData, 0, payloadLen);
        }

        // Without a payload only the 0xe1 frame passes, so other branches can read data[8] and
        // data[9]: dataLen is at least 12 and no larger than data.length.
        if (payloadData != null || (byte) operateCode == (byte) 0xe1)
        {
            switch ((byte) operateCode)
            {
                case (byte) 0xe1://上报错误
                    // Sends the code as (byte) 0xe1, which widens to -31.
                    myProToManagerCallback.onNotify((byte) 0xe1, 0, 0, null);
                    break;
                case (byte) 0x5b:
                    try
                    {
                        jsonStr = new String(payloadData, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    // The decoded text travels in the payload slot, and the code is sent as 0x5b.
                    myProToManagerCallback.onNotify(0x5b, 0, 0, jsonStr);
                    break;
                case (byte) 0x3e:
                    // The first two payload bytes are sent as dataLen and stateCode.
                    myProToManagerCallback.onNotify(operateCode, data[8], data[9], null);
                    break;
                case (byte) 0xa6:
                    myProToManagerCallback.onNotify(operateCode, data[8], 0, null);
                    break;
                case (byte) 0xa1:
                case (byte) 0xb3:
                    // Both codes report the second payload byte.
                    myProToManagerCallback.onNotify(operateCode, data[9], 0, null);
                    break;
                case (byte) 0xc1:
                    if (data.length >= 7)
                    {
                        myProToManagerCallback.onNotify(operateCode, 0, 0, null);
                    }
                    break;
                case (byte) 0x0c:
                    try
                    {
                        jsonStr = new String(payloadData, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        SpeedTestResultBean resultBean = null;
                        // A result may arrive wrapped in a param object or flat; both shapes map
                        // to the same bean, and translateHistroyDate is then applied to it.
                        if (JsonTool.checkJsonHasKey(jsonObject, "param"))
                        {
                            resultBean = JsonUtil.stringToObj(jsonObject.getJSONObject("param").toString(), SpeedTestResultBean.class);
                            LogUtil.d(TAG, resultBean.toString());
                            resultBean = resultBean.translateHistroyDate(resultBean);
                        }
                        else
                        {
                            resultBean = JsonUtil.stringToObj(jsonObject.toString(), SpeedTestResultBean.class);
                            LogUtil.d(TAG, resultBean.toString());
                            resultBean = resultBean.translateHistroyDate(resultBean);
                        }
                        int testState = resultBean.getTestState();
                        // The bean's test state travels in the dataLen slot.
                        myProToManagerCallback.onNotify(operateCode, testState, 0, resultBean);
                    }
                    catch (JSONException e)
                    {

                        // Malformed JSON is reported with state 5 and a text message holding the
                        // raw string in place of a bean.
                        myProToManagerCallback.onNotify(operateCode, 5, 0, "测速失败：" + jsonStr);
                        e.printStackTrace();
                    }
                    break;
                case (byte) 0x2e:
                    myProToManagerCallback.onNotify(operateCode, data[8], 0, null);
                    break;
                case (byte) 0xa8:
                    // Builds {"speedTestResult":"stop"} and maps it into a bean, so the receiver
                    // gets a stop event in the same type as a result.
                    JsonObject endObj = new JsonObject();
                    endObj.addProperty("speedTestResult", "stop");
                    SpeedTestResultBean stopBean = JsonUtil.stringToObj(endObj.toString(), SpeedTestResultBean.class);

                    myProToManagerCallback.onNotify(operateCode, data[8], 0, stopBean);
                    break;

                case (byte) 0xa9:
                    try
                    {
                        jsonStr = new String(payloadData, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    SuperMRveResultCeil.MySpeedModuleProperty speedModuleProperty = null;
                    int regionNumber = 0;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Unwraps a param object when present, so the fields below are read from
                        // the inner object.
                        if (JsonTool.checkJsonHasKey(jsonObject, "param"))
                        {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("param");
                            String jsonStr2 = jsonObject1.toString();

                            jsonObject = new JSONObject(jsonStr2);
                        }
                        String regionNo = null;
                        if (JsonTool.checkJsonHasKey(jsonObject, "regionNo"))
                        {
                            regionNo = jsonObject.getString("regionNo");
                        }
                        else
                        {
                            // A missing regionNo becomes "999999", which parses to region 999999
                            // in the callback.
                            regionNo = "999999";
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "ver"))
                        {
                            String ver = jsonObject.getString("ver");
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "mac"))
                        {
                            String mac = jsonObject.getString("mac");
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "apSsid"))
                        {
                            String apSsid = jsonObject.getString("apSsid");

                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "apPassword"))
                        {
                            String appPassword = jsonObject.getString("apPassword");

                        }
                        // The property object is built from the unwrapped JSON.
                        speedModuleProperty = new SuperMRveResultCeil.MySpeedModuleProperty(jsonObject);
                        if (regionNo != null && !"".equals(regionNo))
                        {
                            regionNumber = Integer.parseInt(regionNo);
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // If a JSONException stops parsing, the callback gets region 0 and a null
                    // property.
                    myProToManagerCallback.onNotify(operateCode, regionNumber, 0, speedModuleProperty);
                    break;
                case (byte) 0xb1:
                    try
                    {
                        jsonStr = new String(payloadData, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    // autoReboot is 1 only when the payload has at least 13 bytes and byte 12 is
                    // 0x30; the full text is sent as well.
                    int autoReboot = payloadData.length > 12 && payloadData[12] == 0x30 ? 1 : 0;
                    myProToManagerCallback.onNotify((byte) 0xb1, autoReboot, 0, jsonStr);
                    break;
                default:
                    // Unlisted codes still reach the receiver as the low byte of the code, with
                    // zeros and no payload.
                    myProToManagerCallback.onNotify((byte) operateCode, 0, 0, null);
                    break;
            }
        }
    }

    @Override
    public Object analysisAndReturn(byte[] payloadData)
    {
        // Always returns null.
        return null;
    }
}
