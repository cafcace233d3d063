/*
 * Decodes device reply frames for a variant whose speed results carry a lowercase teststate and an
 * optional zjresult field. onNotify takes the frame length from its status argument, copies the
 * payload after the 8-byte header and before the last 4 bytes, and switches on the command's low
 * byte. Each branch reports through the manager callback. The result, pass-through and
 * module-information branches parse JSON; the stop branch builds a fixed bean; the rest forward a
 * payload byte or zeros. checkJsonHasKey logs every key it fails to find.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.JsonUtil;
import com.ralvivan.support.util.SenterLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浙江FF速率测试
 */
public class ProtocolSpeedTestVer1_M2pFFZhejiang extends ProtocolSpeedTest {
    public static final String TAG = "ProtocolM2pFFZhejiang";

    public ProtocolSpeedTestVer1_M2pFFZhejiang(ProToManagerCallback proToManagerCallback) {
        super(proToManagerCallback);
    }

    @Override
    public void onNotify(int toolBoxCmd, int status, int dataLength, Object data) {
        byte[] pack = (byte[]) data;
        byte[] jsonBytes = null;
        // For frames longer than 12 bytes the payload length is the frame length minus 12. For
        // example, a 16-byte frame gives 4 bytes read from offset 8; shorter frames leave
        // jsonBytes null.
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
        // Cases above 0x7F carry (byte) casts because only the low byte of toolBoxCmd is compared;
        // 0xA8, for example, matches as -88.
        switch ((byte) toolBoxCmd) {
            case (byte) 0xA6://设置网络参数
                // The first payload byte is the status reported for the network-parameter reply.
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
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (!checkJsonHasKey(jsonObject, "param")) {
                        return;
                    }
                    JSONObject jsonObject1 = jsonObject.getJSONObject("param");
                    JSONObject jsonObjectTemp = new JSONObject(jsonObject1.toString());
                    int testState = -1;
                    // The raw reply text is logged before any field is read.
                    SenterLog.e(TAG, "rev  data--》" + jsonString);
                    // The result reply must carry a lowercase teststate key. Without it nothing
                    // reaches the callback, even though param exists.
                    if (checkJsonHasKey(jsonObjectTemp, "teststate")) {
                        testState = jsonObjectTemp.getInt("teststate");
                        // With zjresult present, only teststate and zjresult are copied into a
                        // fresh object before bean conversion. So param
                        // {"teststate":1,"zjresult":"x","extra":3} reaches the bean as just
                        // teststate 1 and zjresult x.
                        if (checkJsonHasKey(jsonObjectTemp, "zjresult")) {
                            String zjresult = jsonObjectTemp.getString("zjresult");
                            JSONObject map = new JSONObject();
                            map.put("teststate", testState);
                            map.put("zjresult", zjresult);
                            speedTestResultBean = JsonUtil.stringToObj(map.toString(), SpeedTestResultBean.class);
                            speedTestResultBean = speedTestResultBean.translateHistroyDate(speedTestResultBean);
                            mProToManagerCallback.onNotify(toolBoxCmd, testState, 0, speedTestResultBean);
                        } else {
                            // Without zjresult the whole param object is converted and the raw
                            // text is logged as an error. The callback still receives that bean
                            // with the parsed testState.
                            speedTestResultBean = JsonUtil.stringToObj(jsonObject1.toString(), SpeedTestResultBean.class);
                            speedTestResultBean = speedTestResultBean.translateHistroyDate(speedTestResultBean);
                            SenterLog.e(TAG, "rev err json data--》" + jsonString);
                            mProToManagerCallback.onNotify(toolBoxCmd, testState, 0, speedTestResultBean);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error is reported with status 5, and the data is the raw text
                    // prefixed by "json err:".
                    mProToManagerCallback.onNotify(toolBoxCmd, 5, 0, "json err:" + jsonString);
                    e.printStackTrace();
                }
                break;
            case (byte) 0xA5:
                //透传返回
                try {
                    jsonString = new String(jsonBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, jsonString);
                try {
                    // param is reset to an empty string, which is what the callback receives when
                    // param, reply or the JSON itself is missing or malformed.
                    param = "";
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (checkJsonHasKey(jsonObject, "param")) {
                        JSONObject jsonObjectTemp = jsonObject.getJSONObject("param");
                        if (checkJsonHasKey(jsonObjectTemp, "reply")) {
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
            // Payload bytes 8 and 9 are passed on as status and length.
            case 0x3E:
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], pack[9], null);
                break;
            case (byte) 0xA8://停止测速
                // The stop reply's payload is not parsed. A bean is made from the fixed JSON
                // {"speedTestResult":"stop"} and reported with the first payload byte as status.
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("speedTestResult", "stop");
                speedTestResultBean = JsonUtil.stringToObj(jsonObject1.toString(), SpeedTestResultBean.class);
                mProToManagerCallback.onNotify(toolBoxCmd, pack[8], 0, speedTestResultBean);
                break;
            case 0x0E://获取MEID
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;

            // Module information is decoded as GB2312. Version Ver1.0, region 999999 and an empty
            // MAC remain for any key the reply omits.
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
                        regionNoCode = jsonObjectTemp.getString("regionNo");
                    }
                    if (checkJsonHasKey(jsonObjectTemp, "ver")) {
                        version = jsonObjectTemp.getString("ver");
                    }
                    if (checkJsonHasKey(jsonObjectTemp, "mac")) {
                        mac = jsonObjectTemp.getString("mac");
                    }
                    mySpeedModuleProperty = new SuperMRveResultCeil.MySpeedModuleProperty(version, regionNoCode, mac);
                    // The region code, when non-empty, is parsed to an int and becomes the
                    // callback status.
                    if (null != regionNoCode && !"".equals(regionNoCode)) {
                        regionNo = Integer.parseInt(regionNoCode);
                    }
                } catch (JSONException e) {
                    // After a JSON error the callback below still runs with region 0 and a null
                    // property.
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(toolBoxCmd, regionNo, 0, mySpeedModuleProperty);
                break;

            default:
                // Unlisted commands are forwarded with zero status and null data.
                mProToManagerCallback.onNotify(toolBoxCmd, 0, 0, null);
                break;
        }
    }


    /**
     * Returns whether the key exists, logging the key's name when it does not, so every missing
     * field is recorded.
     */
    public boolean checkJsonHasKey(JSONObject jsonObjectTemp, String key) {
        if (jsonObjectTemp.has(key))
            return true;
        else {
            LogUtil.e(TAG, "未找到key=" + key);
            return false;
        }
    }


}
