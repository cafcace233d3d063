/*
 * Turns pushed network-test frames (ping, traceroute, interface and route reports) into a status
 * and a text result for the callback given at construction. onNotify strips 8 leading and 4
 * trailing bytes and decodes the rest as UTF-8 JSON. It accepts fields either nested under param
 * or at the top level, and forwards the command code, a status, sub type 0 and the extracted
 * string. A bare 0xE1 frame is forwarded with no payload. analysisAndReturn does no decoding and
 * always returns null.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.JsonTool;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolNetTestVer1 implements IMyProtocol {
    public static String TAG = "ProtocolNetTestVer1";
    ProToManagerCallback mProToManagerCallback;

    public ProtocolNetTestVer1(ProToManagerCallback protocolCallback) {
        mProToManagerCallback=protocolCallback;
    }

    @Override
    public Object analysisAndReturn(byte[] data) {
        return null;
    }

    @Override
    public void onNotify(int proType, int extendCmd_ErrorCode, int extendData_SubType, Object o) {
        int len=extendCmd_ErrorCode;
        byte[] dataTmp=new byte[len];
        byte[] data= (byte[]) o;
        byte[] set = null;
        // len arrives in the second argument, and the payload is len-12 bytes from index 8. For
        // example, len=30 copies indices 8 to 25. At 12 or less no payload is cut.
        if (len>12) {
            set = new byte[len - 8 - 4 ];
            System.arraycopy(data, 8, set, 0, len - 8 - 4 );
        }
        String tmp="";
        int type=0;
        JSONObject jsonObject=null;

        // The case labels are byte casts, so they are negative ints, such as -47 for 0xd1. proType
        // must arrive sign-extended to match, and the code passed on to the callback is that same
        // negative value.
        switch (proType) {
            case (byte) 0xd1: {//ping脚本测试

                try {
                    tmp = new String(set, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject=new JSONObject();
                    jsonObject=new JSONObject(tmp);
                    // Both shapes read the same keys. A missing pingStatus defaults to 1, and
                    // missing pingData defaults to an empty string.
                    if (JsonTool.checkJsonHasKey(jsonObject,"param")) {
                        jsonObject = jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObject,"pingStatus")) {
                            type = jsonObject.getInt("pingStatus");
                        } else {
                            type = 1;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"pingData")) {
                            tmp = jsonObject.getString("pingData");
                        } else {
                            tmp = "";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd1, type, 0,tmp);
                    }else{
                        if (JsonTool.checkJsonHasKey(jsonObject,"pingStatus")) {
                            type = jsonObject.getInt("pingStatus");
                        } else {
                            type = 1;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"pingData")) {
                            tmp = jsonObject.getString("pingData");
                        } else {
                            tmp = "";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd1, type, 0,tmp);
                    }

                } catch (JSONException e) {
                    // tmp is only overwritten after a getter succeeds. So on a parse error or a
                    // non-integer pingStatus it still holds the decoded frame text, which is sent
                    // with code 5 and a json err: prefix.
                    mProToManagerCallback.onNotify((byte) 0xd1,5,0,"json err:"+tmp);
                    e.printStackTrace();
                }

                break;

            }
            case (byte) 0xd5://tracert脚本测试
            {
                try {
                    tmp = new String(set, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject=new JSONObject();
                    jsonObject=new JSONObject(tmp);
                    // This follows the same steps as ping with the tracert keys: the status
                    // defaults to 1 and the data to an empty string.
                    if (JsonTool.checkJsonHasKey(jsonObject,"param")){
                        jsonObject=jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObject,"tracertStatus")){
                            type=jsonObject.getInt("tracertStatus");
                        }else{
                            type=1;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"tracertData")){
                            tmp=jsonObject.getString("tracertData");
                        }else{
                            tmp="";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd5,type,0,tmp);
                    }else{
                        if (JsonTool.checkJsonHasKey(jsonObject,"tracertStatus")){
                            type=jsonObject.getInt("tracertStatus");
                        }else{
                            type=1;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"tracertData")){
                            tmp=jsonObject.getString("tracertData");
                        }else{
                            tmp="";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd5,type,0,tmp);
                    }

                } catch (JSONException e) {
                    // As for ping, code 5 with the decoded text marks an unreadable traceroute
                    // payload.
                    mProToManagerCallback.onNotify((byte) 0xd5,5,0,"json err:"+tmp);
                    e.printStackTrace();
                }
                break;
            }
            case (byte) 0xd3://IP属性测试脚本
            {
                try {
                    tmp = new String(set, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject=new JSONObject();
                    jsonObject=new JSONObject(tmp);
                    // The interface report carries no status, so the callback gets 0 on success,
                    // leaving 5 to mean a JSON error.
                    if (JsonTool.checkJsonHasKey(jsonObject,"param")){
                        jsonObject=jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObject,"ifconfigData")){
                            tmp=jsonObject.getString("ifconfigData");
                        }else{
                            tmp="";
                        }

                        mProToManagerCallback.onNotify((byte) 0xd3,0,0,tmp);

                    }else{
                        if (JsonTool.checkJsonHasKey(jsonObject,"ifconfigData")){
                            tmp=jsonObject.getString("ifconfigData");
                        }else{
                            tmp="";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd3,0,0,tmp);
                    }

                } catch (JSONException e) {
                    mProToManagerCallback.onNotify((byte) 0xd3,5,0,"json err:"+tmp);
                    e.printStackTrace();
                }
                break;
            }
            case (byte) 0xd4://路由信息
            {
                try {
                    tmp = new String(set, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject=new JSONObject();
                    jsonObject=new JSONObject(tmp);
                    // Route data is read the same way as ifconfigData: 0 on success, and 5 with
                    // the decoded text on a JSON error.
                    if (JsonTool.checkJsonHasKey(jsonObject,"param")){
                        jsonObject=jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObject,"routeData")){
                            tmp=jsonObject.getString("routeData");
                        }else{
                            tmp="";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd4,0,0,tmp);

                    }else{
                        if (JsonTool.checkJsonHasKey(jsonObject,"routeData")){
                            tmp=jsonObject.getString("routeData");
                        }else{
                            tmp="";
                        }
                        mProToManagerCallback.onNotify((byte) 0xd4,0,0,tmp);
                    }

                } catch (JSONException e) {
                    mProToManagerCallback.onNotify((byte) 0xd4,5,0,"json err:"+tmp);
                    e.printStackTrace();
                }
                break;
            }
            case (byte) 0xe1:
                // No payload is decoded for 0xe1; only the code reaches the callback.
                mProToManagerCallback.onNotify((byte) 0xe1, 0, 0, null);
                break;
            // Other commands are dropped without logging.
            default:
                break;
        }
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
