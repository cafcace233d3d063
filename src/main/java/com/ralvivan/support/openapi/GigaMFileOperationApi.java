package com.ralvivan.support.openapi;

import org.json.JSONObject;

/**
 * Files on the gigabit speed module.
 */
public class GigaMFileOperationApi {

    public interface FileOperateCallBack {
        void resultRve(int state, String msg);

        void browsetRve(int state, int count, JSONObject files);
    }
}
