/*
 * Handles the version-and-region notification from the device. It strips the frame's 8-byte header
 * and 4-byte tail, parses the UTF-8 JSON payload, and reports a region number and a module
 * property object through the stored ProToManagerCallback. It then passes the whole frame to
 * ProtocolFactory, which picks a concrete protocol and is given the same callback. The callback
 * must be set, through the constructor or setFromProtocolRevCallback, before onNotify runs.
 */
package com.ralvivan.speedtestsdk.newProtocols;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.JsonTool;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.util.BytesTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base sdk协议，解析版本与区域信息后切换到对应的具体协议
 */
public class BaseSpeedTestProtocol implements IMyProtocol {
    public static final String TAG = "BaseSpeedTestProtocol";
    public ProToManagerCallback myProToManagerCallback;

    public BaseSpeedTestProtocol(ProToManagerCallback _FromProtocolRevCallback) {
        myProToManagerCallback = _FromProtocolRevCallback;
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback _proToManagerCallback) {
        myProToManagerCallback = _proToManagerCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] in) {
        return null;
    }

    /**
     * 只处理版本与区域信息，回调 {@link SuperMRveResultCeil.MySpeedModuleProperty}
     *
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     */
    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        byte[] source = (byte[]) obj;
        LogUtil.i(TAG, "onNotify---------------->" + BytesTools.hexStringOf(source));
        byte[] resut = null;
        // arg1 is taken as the full frame length. A frame under 12 bytes has no payload, so resut
        // stays null and the method returns. For arg1 = 20, the 8 payload bytes at source[8..15]
        // are copied.
        int lenthEnt = arg1;

        // 去掉8字节的指令头和4字节的校验尾
        if (lenthEnt >= 12) {
            resut = new byte[lenthEnt - 8 - 4];
            System.arraycopy(source, 8, resut, 0, lenthEnt - 8 - 4);
        }

        if (resut == null)
            return;
        // Only command byte 0xA9 is handled, which is the same value as GetVersionAndRegion's
        // (byte) -87; any other value of what is ignored.
        if ((byte) what == (byte) 0xA9) {
            // 云测速信息获取
            String content = null;
            try {
                content = new String(resut, "UTF-8");

            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            int region = 0;
            JSONObject paramJson = null;
            SuperMRveResultCeil.MySpeedModuleProperty property = null;
            try {
                JSONObject json = new JSONObject(content);
                // 如果没有param，就不返回
                if (!JsonTool.checkJsonHasKey(json, "param")) {
                    return;
                } else {
                    //如果param有值 还要关注一下regionNo的值
                    paramJson = json.getJSONObject("param");
                    JSONObject jsonfk = new JSONObject(paramJson.toString());
                    // An absent regionNo gives 999999 and an empty one gives 0. Otherwise it is
                    // parsed as a decimal int, and a non-numeric value throws
                    // NumberFormatException out of onNotify.
                    String region_str = "999999";
                    if (JsonTool.checkJsonHasKey(jsonfk, "regionNo")) {
                        region_str = jsonfk.getString("regionNo");
                    }
                    property = new SuperMRveResultCeil.MySpeedModuleProperty(jsonfk);
                    if (region_str == null || "".equals(region_str)) {
                        region = 0;
                    } else {
                        region = Integer.parseInt(region_str);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This is also reached after a JSONException, with region and property holding
            // whatever was set before the failure, so the callback can receive region 0 and a null
            // property.
            myProToManagerCallback.onNotify(what, region, 0, property);

            IMyProtocol my = ProtocolFactory.getSpeedTestProtocol((byte[]) obj);
            if (my != null) {
                my.setFromProtocolRevCallback(myProToManagerCallback);
            }
        }
    }

    private void setWorkProtocol(IMyProtocol my2) {


    }

}
