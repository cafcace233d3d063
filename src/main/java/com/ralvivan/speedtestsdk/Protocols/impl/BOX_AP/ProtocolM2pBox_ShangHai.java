/*
 * Parses box replies for another protocol variant and forwards them to the manager callback. The
 * frame comes in data with its length in status. The 8-byte header and 4-byte trailer are removed,
 * and type picks the handling. Codes -90, 46 and -88 share one branch that passes the result byte
 * at frame index 8. Speed-test replies become SpeedTestResultBean objects, and -87 replies become
 * module properties with a region number. Codes -79, -77 and 43 fall to the default.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP;

import android.util.Log;

import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolM2pBox_ShangHai extends ProtocolSpeedTest {
    /**
     * The tag text is the same as ProtocoM2pBox's, so both classes log under one tag.
     */
    public static final String TAG = "ProtocoM2pBox";

    public ProtocolM2pBox_ShangHai(ProToManagerCallback cbk) {
        super(cbk);
    }

    @Override
    public void onNotify(int type, int status, int rev, Object data) {
        byte data0[] = new byte[status];
        data0 = (byte[]) data;

        //去掉8字节包头和4字节包尾，取出数据区
        byte[] dataContent = null;
        // A data area exists only for frames longer than 12 bytes that fit in the array. For
        // example, status 13 gives a one-byte area.
        if (data0 != null && status > 12 && status <= data0.length) {
            int dataLegth = status - 8 - 4;
            dataContent = new byte[dataLegth];
            System.arraycopy(data0, 8,
                    dataContent, 0, dataLegth);
        }

        // Narrowing to a byte lets type 166 match case -90.
        switch ((byte) type) {
            case -90://设置网络参数
            case 46://通知升级
            case -88: //停止测速
                // All three codes report the byte after the header, or 0 if the frame is shorter
                // than 9 bytes.
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case 62:
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), byteAt(data0, 9), null);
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
                // Stays -1 for the failure callback, since a JSON error occurs before getTestState
                // is reached.
                int testState = -1;
                try {
                    rootJsonObj = new JSONObject(jsonString);

                    //判空   没有这个字段param就直接返回
                    if (!checkJsonHasKey(rootJsonObj, "param")) return;

                    JSONObject jsonObject = (JSONObject) rootJsonObj.get("param");
                    SpeedTestResultBean param = JsonUtil.stringToObj(jsonObject.toString(), SpeedTestResultBean.class);
                    LogUtil.e(TAG, "收到的param == " + param.toString());
                    testState = param.getTestState();
                    // The bean goes out unchanged, with no translateHistroyDate step and no
                    // empty-result check.
                    mProToManagerCallback.onNotify(type, testState, 0, param);
                } catch (JSONException e) {
                    // Failure is marked by rev -1 and a text carrying the raw JSON in place of a
                    // bean.
                    mProToManagerCallback.onNotify(type, testState, -1, "测速失败：" + jsonString);
                    e.printStackTrace();
                }
            }
            break;
            case -63://设置时间
            case 14:
            case 11:
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
            case -87: {
                if (dataContent == null) return;
                String jsonStrings;
                try {
                    // Module properties are decoded as GB2312, while the speed-test replies above
                    // use UTF-8.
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
                    // Absent fields take defaults, so a missing regionNo is sent as 999999.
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

                    // Non-digit text maps to 0. isNumeric alone would pass an empty string, hence
                    // the empty check first.
                    if (regionNo == null || "".equals(regionNo) || !isNumeric(regionNo)) {
                        regionNo_copy = 0;
                    } else {
                        regionNo_copy = Integer.parseInt(regionNo);
                    }
                } catch (JSONException e) {
                    // The callback still runs on a JSON error, with region 0 and param_copy
                    // possibly null.
                    regionNo_copy = 0;
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(type, regionNo_copy, 0, param_copy);//上面取得的区域编号
            }
            break;
            default:
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
        }
    }

    private static int byteAt(byte[] buffer, int index) {
        // A signed read: 0xFF gives -1, and a null or short buffer gives 0.
        return buffer != null && index < buffer.length ? buffer[index] : 0;
    }

    /**
     * Checks characters from the end back and returns false at the first non-digit; empty text
     * returns true.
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
