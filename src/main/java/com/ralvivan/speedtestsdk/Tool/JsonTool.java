/*
 * Reports whether jo has key, logging the missing key at error level under tag JsonTool before
 * returning false.
 */
package com.ralvivan.speedtestsdk.Tool;

import android.util.Log;

import org.json.JSONObject;

public class JsonTool {
    public static final String TAG="JsonTool";


    public static boolean checkJsonHasKey(JSONObject jo, String key){
        if(jo.has(key)){
            return true;
        }else{
            Log.e(TAG, "未找到key="+key );
            return false;
        }
    }
}
