/*
 * Decodes reply frames from the device and passes each to the manager callback as command, status,
 * length and data. onNotify treats its status argument as the received frame length and cuts the
 * payload between the 8-byte header and the 4 trailing bytes. It then branches on the command
 * byte: module information and speed results are parsed from JSON, and the other replies forward a
 * raw payload byte or zeros. Missing keys are logged through checkJsonHasKey, and a parsed reply
 * lacking a param object is dropped without any callback.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P;

import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSpeedTestVer1_Huaxia extends ProtocolSpeedTest {
    public static final String TAG = "ProtocolSpeedTestVer1_M2p";
    public ProtocolSpeedTestVer1_Huaxia(ProToManagerCallback proToManagerCallback) {
        super(proToManagerCallback);
    }




    @Override
    public void onNotify(int toolBoxCmd, int status, int dataLength, Object data) {
        byte[] pack = (byte[]) data;
        byte[] jsonBytes = null;
        // Status carries the received length, capped by the array size. A frame of 12 bytes or
        // fewer has no payload and leaves jsonBytes null; a 20-byte frame yields 8 JSON bytes
        // copied from offset 8.
        int frameLength = pack == null ? 0 : Math.min(status, pack.length);
        if (frameLength > 12) {//命令帧最短12个字节
            //计算命令帧内容长度
            int jsonLength = frameLength - 8 - 4;
            jsonBytes = new byte[jsonLength];
            //将JSON字符串从命令帧中复制出
            System.arraycopy(pack, 8/*头个字节是DD，第二个是父协议名，第三个是版本号，都没用到*/,
                    jsonBytes, 0, jsonLength);
        }
        String jsonString = null;
        // Only the low byte of toolBoxCmd is compared, so commands above 0x7F need the (byte)
        // casts on their cases; 0xA6, for example, becomes -90 on both sides.
        switch ((byte) toolBoxCmd) {
            case (byte) 0xA6://设置网络参数
                // The first payload byte becomes the status of the network-parameter reply.
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, null);
                break;
            case 0x0E://获取MEID
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;

            // Module information is read as GB2312. The region code defaults to 999999 and the
            // version to Ver1.0 when their keys are absent.
            case (byte) 0xA9://模块信息
                try {
                    jsonString = new String(jsonBytes, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String version = "Ver1.0";
                String regionNoCode = "999999";
                String mac = "";
                int regionNo = 0;
                SuperMRveResultCeil.MySpeedModuleProperty mySpeedModuleProperty = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (!checkJsonHasKey(jsonObject, "param")) {
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("param");
                    JSONObject jsonObjectTemp = new JSONObject(jsonObject.toString());
                    if (checkJsonHasKey(jsonObjectTemp, "regionNo")) {
                        // String.valueOf accepts the region number whether the reply sends it as
                        // JSON text or as a number.
                        regionNoCode = String.valueOf(jsonObjectTemp.get("regionNo"));
                    }
                    if (checkJsonHasKey(jsonObjectTemp, "ver")) {
                        version = (String) jsonObjectTemp.get("ver");
                    }
                    if (checkJsonHasKey(jsonObjectTemp, "mac")) {
                        mac = (String) jsonObjectTemp.get("mac");
                    }
                    mySpeedModuleProperty = new SuperMRveResultCeil.MySpeedModuleProperty(version, regionNoCode, mac);
                    // A non-empty region code is also parsed to an int, which the callback
                    // receives as its status.
                    if (null != regionNoCode && !"".equals(regionNoCode)) {
                        regionNo = Integer.parseInt(regionNoCode);
                    }
                } catch (JSONException e) {
                    // On a JSON error the callback below still runs, with region 0 and a null
                    // property.
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(toolBoxCmd, regionNo, 0, mySpeedModuleProperty);
                break;

            case 0x0C://测速结果
                try {
                    jsonString = new String(jsonBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonString = "{\"param\":{\"testState\":0,\"result\":{\"downAvgSpeed\":\"937608\",\"peakSpeed\":\"942808\",\"upAvgSpeed\":\"853944\",\"upPeakSpeed\":\"872400\",\"isCompliance\":\"1\",\"id\":\"192285784\"}}}";
                 }
                // testState stays -1 unless the param object is converted to a bean, whose
                // testState then becomes the callback status.
                int testState = -1;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (!checkJsonHasKey(jsonObject, "param")) {
                        return;
                    }
                    JSONObject jsonObject1 = (JSONObject) jsonObject.get("param");
                    SpeedTestResultBean tempBean = JsonUtil.stringToObj(jsonObject1.toString(), SpeedTestResultBean.class);
                    LogUtil.e(TAG,"收到的param == "+tempBean.toString());
                    testState = tempBean.getTestState();
                    mProToManagerCallback.onNotify(toolBoxCmd, testState, 0, tempBean);
                } catch (JSONException e) {
                    // On a JSON error the callback gets -1 as status, -1 as length, and a failure
                    // message holding the raw text in place of a bean.
                    mProToManagerCallback.onNotify(toolBoxCmd, testState, -1, "测速失败："+jsonString);
                    e.printStackTrace();
                }
                break;
            case (byte) 0xA8:
                //停止测速之后收到的返回
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, null);
                break;
            case 0x3E:
                // Payload bytes 8 and 9 are forwarded as status and length, as signed byte values.
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], pack[9], null);
                break;
            case (byte) 0xC1://校时
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;
            case 0x2E://更新
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, null);
                break;

            default:
                // Any other command is forwarded with zero status and no data.
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;
        }
    }



    /**
     * Logs the missing key's name before returning false, so absent fields show up in the log.
     */
    public boolean checkJsonHasKey(JSONObject jsonObjectTemp, String key) {
        if(jsonObjectTemp.has(key))
            return true;
        else{
            LogUtil.e(TAG,"未找到key="+key);
            return false;
        }
    }







}
