/*
 * IManager contract for module storage: browsing takes an int parameter, deleting takes a
 * JSONObject, and both answer through a FileOperateCallBack rather than a return value.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

/**
 * 模块存储文件管理
 */
public interface ISuperFileOperateManager extends IManager {
    void browsefiles(int param, GigaMFileOperationApi.FileOperateCallBack fileOperateCallBack);

    void deletfiles(JSONObject jsonObject, GigaMFileOperationApi.FileOperateCallBack fileOperateCallBack);
}
