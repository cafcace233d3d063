/*
 * Handles pushed file-operation frames and forwards their contents to the callback given at
 * construction. onNotify strips 8 leading and 4 trailing bytes from the frame. Then, by command,
 * it either reports a file count taken from byte 8, or parses the payload as UTF-8 JSON and
 * reports the file type, the file number and the JSON object. analysisAndReturn does no decoding
 * and always returns null.
 */
package com.ralvivan.speedtestsdk.Protocols.impl.BT_113;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.JsonTool;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFileOperateionVer1 implements IMyProtocol {
    public static String TAG = "ProtocolNetTestVer1";
    ProToManagerCallback mProToManagerCallback;

    public ProtocolFileOperateionVer1(ProToManagerCallback protocolCallback) {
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
        // len is the frame length passed in the second argument. The payload is len-12 bytes from
        // index 8; for example, len=40 copies indices 8 to 35.
        if (len>12) {
            set = new byte[len - 8 - 4 ];
            System.arraycopy(data, 8, set, 0, len - 8 - 4 );
        }
        String tmp="";
        int type=0;
        int filenum=0;
        JSONObject jsonObject=null;
        JSONArray jsonArray=null;

        // The case labels are byte casts and so are negative ints (0xF2 is -14, 0xF3 is -13, 0xE1
        // is -31). proType only matches when it arrives in that sign-extended form.
        switch (proType) {
            case (byte) 0xE1:
                mProToManagerCallback.onNotify((byte) 0xE1, 0, 0, null);
                break;
            case (byte) 0xF3:
                // The count is a single signed byte, so values of 0x80 and above come through as
                // negative numbers.
                filenum = data[8];
                mProToManagerCallback.onNotify(proType,filenum,type,null);
                break;
            case (byte) 0xF2: {
                try {
                    tmp = new String(set, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject=new JSONObject();
                    jsonObject=new JSONObject(tmp);
                    jsonArray=new JSONArray();
                    // Two payload shapes are accepted: fields nested under param with
                    // all-lowercase keys, or fields at the top level with camelCase keys. In both
                    // shapes a missing type or number counts as 0.
                    if (JsonTool.checkJsonHasKey(jsonObject,"param")) {
                        jsonObject = jsonObject.getJSONObject("param");
                        if (JsonTool.checkJsonHasKey(jsonObject,"filetype")) {
                            type = jsonObject.getInt("filetype");
                        } else {
                            type = 0;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"filenumber")) {
                            filenum = jsonObject.getInt("filenumber");
                        } else {
                            filenum = 0;
                        }

                        if (JsonTool.checkJsonHasKey(jsonObject,"availablesize")) {
                            jsonObject.getString("availablesize");
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "data")) {
                            jsonArray = jsonObject.getJSONArray("data");
                        }

                        // When param is present, the object passed on is the inner param object,
                        // not the whole document.
                        mProToManagerCallback.onNotify(proType, filenum, type, jsonObject);
                    }else{
                        if (JsonTool.checkJsonHasKey(jsonObject,"fileType")) {
                            type = jsonObject.getInt("fileType");
                        } else {
                            type = 0;
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject,"fileNumber")) {
                            filenum = jsonObject.getInt("fileNumber");
                        } else {
                            filenum = 0;
                        }

                        if (JsonTool.checkJsonHasKey(jsonObject,"availableSize")) {
                            jsonObject.getString("availableSize");
                        }
                        if (JsonTool.checkJsonHasKey(jsonObject, "data")) {
                            jsonArray = jsonObject.getJSONArray("data");
                        }
                        mProToManagerCallback.onNotify(proType, filenum, type, jsonObject);
                    }

                } catch (JSONException e) {
                    // This reports code 5 with the decoded text behind a json err: prefix. It
                    // covers malformed JSON, a missing param object, and a type or number that
                    // getInt cannot read.
                    mProToManagerCallback.onNotify(proType,5,0,"json err:"+tmp);
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setFromProtocolRevCallback(ProToManagerCallback protocolCallback) {

    }
}
