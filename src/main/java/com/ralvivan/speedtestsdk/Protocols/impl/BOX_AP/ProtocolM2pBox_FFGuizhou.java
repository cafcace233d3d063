/*
 * Parses box replies for this protocol variant and forwards them to the manager callback, in the
 * same way as ProtocoM2pBox. The frame arrives in data with its length in status. The 8-byte
 * header and 4-byte trailer are cut off, and type selects the handling. Codes -79, -77, 11 and 43
 * have no case here and go to the default branch with zero status. Speed-test replies use the
 * platform default charset. They report status 5 with an error text when the JSON is bad or the
 * result is empty.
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

public class ProtocolM2pBox_FFGuizhou extends ProtocolSpeedTest {
    public static final String TAG = "ProtocolM2pBox_FFGuizhou";

    public ProtocolM2pBox_FFGuizhou(ProToManagerCallback cbk) {
        super(cbk);
    }

    @Override
    public void onNotify(int type, int status, int rev, Object data) {
        byte data0[] = new byte[status];
        data0 = (byte[]) data;

        //去掉8字节包头和4字节包尾，取出数据区
        byte[] dataContent = null;
        // Only frames longer than 12 bytes that fit in the array yield a data area. For example,
        // status 30 copies 18 bytes starting at index 8.
        if (data0 != null && status > 12 && status <= data0.length) {
            int dataLegth = status - 8 - 4;
            dataContent = new byte[dataLegth];
            System.arraycopy(data0, 8,
                    dataContent, 0, dataLegth);
        }

        // Narrowing type to a byte lets 168 match case -88.
        switch ((byte) type) {
            case -90://设置网络参数
                //结果回复  1 成功
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case -63://设置时间
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
            case 12: {
                if (dataContent == null) return;
                // Decoded with the platform default charset, unlike the explicit GB2312 decoding
                // below.
                String jsonString = new String(dataContent);
                JSONObject rootJsonObj;
                // After this point, every callback in this branch sends either the bean's
                // testState or 5. A missing "param" returns with no callback.
                int testState = -1;
                try {
                    rootJsonObj = new JSONObject(jsonString);

                    //判空   没有这个字段param就直接返回
                    if (!checkJsonHasKey(rootJsonObj, "param")) return;

                    JSONObject temp = rootJsonObj.getJSONObject("param");
                    LogUtil.e(TAG, "temp == " + temp.toString());
                    SpeedTestResultBean param = JsonUtil.stringToObj(temp.toString(), SpeedTestResultBean.class);
                    LogUtil.e(TAG, "收到的param == " + param.toString());
                    testState = param.getTestState();

                    // A null speedTestResult is not equal to "", so it is still forwarded as a
                    // bean; only an empty one counts as an error.
                    if (!"".equals(param.getSpeedTestResult())) {
                        mProToManagerCallback.onNotify(type, testState, 0, param);
                    } else {
                        Log.i(TAG, "rev err json data--》" + jsonString);
                        testState = 5;
                        // On error the data is a text holding the raw JSON, not a bean, so the
                        // data object's type depends on the status.
                        mProToManagerCallback.onNotify(type, testState, 0, "json err:" + jsonString);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is reported the same way as an empty result, with status 5.
                    testState = 5;
                    mProToManagerCallback.onNotify(type, testState, 0, "json err:" + jsonString);
                    e.printStackTrace();
                }

            }
            break;
            case 14:
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
            case 46://通知升级
                //结果回复  1 成功
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case 62:
                // Frame index 8 goes out as status and index 9 as rev.
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), byteAt(data0, 9), null);
                break;
            case -88: //停止测速
                // Unlike ProtocoM2pBox, no stop bean is built here; only the result byte at frame
                // index 8 is passed.
                mProToManagerCallback.onNotify(type, byteAt(data0, 8), 0, null);
                break;
            case -87: {
                if (dataContent == null) return;
                String jsonStrings;
                try {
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

                    JSONObject param = rootJsonObjs.getJSONObject("param");
                    JSONObject temp = new JSONObject(param.toString());
                    String regionNo;
                    String ver;
                    String mac;
                    // Absent fields get defaults, so a missing regionNo is reported as 999999.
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

                    // There is no digit check here. A non-numeric regionNo is reported as 0.
                    if (regionNo == null || "".equals(regionNo)) {
                        regionNo_copy = 0;
                    } else {
                        try {
                            regionNo_copy = Integer.parseInt(regionNo);
                        } catch (NumberFormatException e) {
                            regionNo_copy = 0;
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // The callback still runs on a JSON error, with region 0. param_copy is null
                    // if the error came before it was built.
                    regionNo_copy = 0;
                    e.printStackTrace();
                }
                mProToManagerCallback.onNotify(type, regionNo_copy, 0, param_copy);//上面取得的区域编号
            }
            break;
            default:
                // Any other code, including 43 and 11, is forwarded with zero status and no data.
                mProToManagerCallback.onNotify(type, 0, 0, null);
                break;
        }
    }


    /**
     * Returns the signed byte value, so 0x80 gives -128. A null or too short buffer gives 0.
     */
    private static int byteAt(byte[] buffer, int index) {
        return buffer != null && index < buffer.length ? buffer[index] : 0;
    }

    /**
     * Logs a missing key at info level through LogUtil.
     */
    public boolean checkJsonHasKey(JSONObject json, String key) {
        boolean bool = false;
        if (json.has(key)) {
            bool = true;
        } else {
            LogUtil.i(TAG, "未找到key=" + key);
        }
        return bool;
    }
}
