/*
 * Parses replies from the box and forwards them to the manager callback. onNotify receives the raw
 * frame in data, with its length in status. It cuts off the 8-byte header and 4-byte trailer to
 * get the data area, then switches on the command code in type. Several replies pass a single
 * result byte read straight from the frame. Codes 12, -79 and -87 parse a JSON data area and pass
 * on its "param" object as a bean, as text or as a module property.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.BytesTools;
import com.ralvivan.support.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocoM2pBox extends ProtocolSpeedTest {
    public static final String TAG = "ProtocoM2pBox";

    public ProtocoM2pBox(ProToManagerCallback cbk) {
        super(cbk);
    }

    @Override
    public void onNotify(int type, int status, int rev, Object data) {
        byte data0[] = new byte[status];
        data0 = (byte[]) data;

        Log.d(TAG, "收到的数据：" + BytesTools.hexStringOf(data0));

        //去掉8字节包头和4字节包尾，取出数据区
        byte[] dataContent = null;
        // A data area exists only for frames longer than 12 bytes that fit in the array. For
        // example, status 20 copies 8 bytes starting at index 8.
        if (data0 != null && status > 12 && status <= data0.length) {
            int dataLegth = status - 8 - 4;
            dataContent = new byte[dataLegth];
            System.arraycopy(data0, 8,
                    dataContent, 0, dataLegth);
        }

        // Narrowing type to a byte lets codes above 127 match the negative cases; 166 becomes -90.
        switch ((byte) type) {
            case -90://设置网络参数
                //结果回复  1 成功
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case -79: {
                // At least 13 data bytes are needed, because byte 12 of the data area is read
                // below.
                if (dataContent == null || dataContent.length <= 12) return;
                String jsonString;
                try {
                    jsonString = new String(dataContent, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    jsonString = null;
                }
                //数据区第13个字节为'0'时结果为1
                int result = dataContent[12] == '0' ? 1 : 0;
                JSONObject param = null;
                try {
                    JSONObject rootJsonObj = new JSONObject(jsonString);

                    //判空   没有这个字段param就直接返回
                    if (!checkJsonHasKey(rootJsonObj, "param")) return;

                    param = rootJsonObj.getJSONObject("param");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The param object is forwarded as its JSON text, not as a parsed bean.
                mProToManagerCallback.onNotify(-79, result, 0, param.toString());
            }
            break;
            case -77:
                // This reply's status sits one byte later, at frame index 9.
                mProToManagerCallback.onNotify(type, byteAt(data0, 9), 0, null);
                break;
            case -63://设置时间
            case 14:
            case 11:
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
            case 43://设置休眠时间
            case 46://通知升级
                //结果回复  1 成功
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case 62:
                // Two reply bytes are sent on: frame index 8 as status and index 9 as rev.
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), byteAt(data0, 9), null);
                break;
            case -88: //停止测速
                // Builds a bean with speedTestResult "stop" by going through JSON, so the receiver
                // gets the same type as for case 12.
                JsonObject json = new JsonObject();
                json.addProperty("speedTestResult", "stop");//stop代表停止测速
                SpeedTestResultBean sb = JsonUtil.stringToObj(json.toString(), SpeedTestResultBean.class);
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, sb);
                break;
            case 12: {
                if (dataContent == null) return;
                String jsonString;
                try {
                    jsonString = new String(dataContent, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    jsonString = null;
                }
                JSONObject rootJsonObj;
                try {
                    rootJsonObj = new JSONObject(jsonString);

                    //判空   没有这个字段param就直接返回
                    if (!checkJsonHasKey(rootJsonObj, "param")) return;


                    String s = rootJsonObj.getJSONObject("param").toString();

                    SpeedTestResultBean param = JsonUtil.stringToObj(s, SpeedTestResultBean.class);
                    // The bean passed on is the one returned by translateHistroyDate, and its
                    // testState becomes the callback status.
                    SpeedTestResultBean param_copy = param.translateHistroyDate(param);
                    int testState = param_copy.getTestState();
                    mProToManagerCallback.onNotify(type, testState, 0, param_copy);
                } catch (JSONException e) {
                    // A parse failure is only logged; no callback is made for this frame.
                    e.printStackTrace();
                }
            }
            break;
            case -87: {
                if (dataContent == null) return;
                String jsonStrings;
                try {
                    // This reply is decoded as GB2312, unlike the UTF-8 replies above.
                    jsonStrings = new String(dataContent, "GB2312");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    jsonStrings = null;
                }
                JSONObject rootJsonObjs;
                int regionNo_copy;
                SuperMRveResultCeil.MySpeedModuleProperty param_copy = null;
                try {
                    rootJsonObjs = new JSONObject(jsonStrings);

                    //判空
                    if (!checkJsonHasKey(rootJsonObjs, "param")) return;

                    JSONObject param = (JSONObject) rootJsonObjs.get("param");
                    JSONObject temp = new JSONObject(param.toString());
                    String regionNo;
                    String ver;
                    String mac;
                    if (checkJsonHasKey(temp, "regionNo")) {//regionNo
                        regionNo = temp.getString("regionNo");
                    } else {
                        regionNo = "999999";//默认
                    }
                    if (checkJsonHasKey(temp, "ver")) {//ver
                        ver = temp.getString("ver");
                    } else {
                        ver = "Ver1.0";//默认 Ver1.0
                    }
                    if (checkJsonHasKey(temp, "mac")) {//mac
                        mac = temp.getString("mac");
                    } else {
                        mac = "";//默认为空
                    }
                    param_copy = new SuperMRveResultCeil.MySpeedModuleProperty(ver, regionNo, mac);

                    // isNumeric accepts an empty string, so the empty check comes first. For
                    // example, "310000" gives 310000 and "31A" gives 0.
                    if (regionNo == null || "".equals(regionNo) || !isNumeric(regionNo)) {
                        regionNo_copy = 0;
                    } else {
                        regionNo_copy = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {
                    // The callback still runs on a JSON error, with region 0. param_copy stays
                    // null if the error came before it was built.
                    regionNo_copy = 0;
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(type, regionNo_copy, 0, param_copy);//上面取得的区域编号
            }
            break;
            default:
                // Codes without their own case are forwarded with zero status and no data.
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
        }
    }

    /**
     * Returns the signed byte, so 0xFF gives -1. A null buffer or an index past the end gives 0
     * instead of throwing.
     */
    private static int byteAt(byte[] buffer, int index) {
        return buffer != null && index < buffer.length ? buffer[index] : 0;
    }

    /**
     * Scans from the last character back and returns false at the first non-digit. An empty string
     * returns true, and a null one throws.
     */
    public boolean isNumeric(String str) {
        int i = str.length();

        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs a missing key at error level, so absent fields show up in the log.
     */
    public boolean checkJsonHasKey(JSONObject json, String key) {
        boolean bool = false;
        if (json.has(key)) {
            bool = true;
        } else {
            Log.e(TAG, "未找到key=" + key);
        }
        return bool;
    }
}
