/*
 * Decodes device reply frames and reports each one to the manager callback. onNotify reads the
 * frame length from its status argument, copies out the payload between the 8-byte header and the
 * 4 trailing bytes, and switches on the command byte. Speed results, pass-through replies and
 * module information are parsed as JSON; a stop reply becomes a bean marked stop; the other
 * replies forward a payload byte or zeros. Key checks go through JsonTool, and a result or module
 * reply without a param object produces no callback.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.JsonTool;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSpeedTestVer1_M2p extends ProtocolSpeedTest {
    public static final String TAG = "ProtocolVer1_M2p";

    public ProtocolSpeedTestVer1_M2p(ProToManagerCallback proToManagerCallback) {
        super(proToManagerCallback);
    }


    @Override
    public void onNotify(int toolBoxCmd, int status, int dataLength, Object data) {
        byte[] pack = (byte[]) data;
        byte[] jsonBytes = null;
        // The payload copy is skipped for frames of 12 bytes or fewer, leaving jsonBytes null.
        // Otherwise a 30-byte frame yields 18 payload bytes starting at offset 8.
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
        String param = "";
        // The switch compares only the low byte of the command, which is why cases above 0x7F are
        // written with (byte) casts.
        switch ((byte) toolBoxCmd) {
            case (byte) 0xA6://设置网络参数
                // The first payload byte is forwarded as the status of the network-parameter
                // reply.
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, null);
                break;
            case (byte) 0xC1://校时
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;
            case 0x0C://测速结果
                try {
                    jsonString = new String(jsonBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpeedTestResultBean speedTestResultBean = null;
                // A parsed result is converted to a bean and passed through translateHistroyDate,
                // and its testState becomes the callback status. A JSON error here is only
                // printed, so no callback is made.
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (!JsonTool.checkJsonHasKey(jsonObject, "param")) {
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("param");
                    speedTestResultBean = JsonUtil.stringToObj(jsonObject.toString(), SpeedTestResultBean.class);
                    speedTestResultBean = speedTestResultBean.translateHistroyDate(speedTestResultBean);
                    int testState = speedTestResultBean.getTestState();
                    mProToManagerCallback.onNotify(toolBoxCmd, testState, 0, speedTestResultBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The text under param.reply is forwarded as data. If param or reply is missing, or
            // the JSON fails to parse, an empty string is sent instead, because param is reset
            // before parsing.
            case (byte) 0xA5:
                //透传返回
                try {
                    jsonString = new String(jsonBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, jsonString);
                try {
                    param = "";
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (JsonTool.checkJsonHasKey(jsonObject, "param")) {
                        JSONObject jsonObjectTemp = jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObjectTemp, "reply")) {
                            param = jsonObjectTemp.getString("reply");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, param);
                break;
            case 0x2E://更新
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, null);
                break;
            case 0x3E:
                // Payload bytes 8 and 9 become status and length unchanged.
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], pack[9], null);
                break;
            case (byte) 0xA8://停止测速
                // No payload is parsed for a stop reply. A bean is built from the fixed JSON
                // {"speedTestResult":"stop"} and sent with the first payload byte as status.
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("speedTestResult", "stop");
                speedTestResultBean = JsonUtil.stringToObj(jsonObject1.toString(), SpeedTestResultBean.class);
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, speedTestResultBean);
                break;
            case 0x0E://获取MEID
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;

            // Module information is decoded as GB2312. Any key the reply lacks keeps its default:
            // version Ver1.0, region 999999, empty MAC.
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
                    if (!JsonTool.checkJsonHasKey(jsonObject, "param")) {
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("param");
                    JSONObject jsonObjectTemp = new JSONObject(jsonObject.toString());
                    if (JsonTool.checkJsonHasKey(jsonObjectTemp, "regionNo")) {
                        regionNoCode = jsonObjectTemp.getString("regionNo");
                    }
                    if (JsonTool.checkJsonHasKey(jsonObjectTemp, "ver")) {
                        version = jsonObjectTemp.getString("ver");
                    }
                    if (JsonTool.checkJsonHasKey(jsonObjectTemp, "mac")) {
                        mac = jsonObjectTemp.getString("mac");
                    }
                    mySpeedModuleProperty = new SuperMRveResultCeil.MySpeedModuleProperty(version, regionNoCode, mac);
                    // A non-empty region code is parsed to an int and sent as the callback status.
                    if (null != regionNoCode && !"".equals(regionNoCode)) {
                        regionNo = Integer.parseInt(regionNoCode);
                    }
                } catch (JSONException e) {
                    // After a JSON error the callback still fires, carrying region 0 and null
                    // data.
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(toolBoxCmd, regionNo, 0, mySpeedModuleProperty);
                break;

            default:
                // Commands not listed are forwarded with zero status and null data.
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;
        }
    }

}
