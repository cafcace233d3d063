/*
 * Abstract base of the old speed-test managers: subclasses must supply module init and destroy,
 * manager destroy, network setup and test start and stop, while every other call has a default
 * that does nothing or returns false.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 测速管理器基类：SpeedTestOpenApi 通过 mBaseManager 驱动当前的管理器。
 * 只有M2pBox才有的功能（休眠时间、远端AP、手动连接）在这里什么都不做
 */
public abstract class BaseManager {
    /**
     * 当前管理器，由 SpeedTestOpenApi.InitSpeedManager 赋值，各管理器的 destroySpeedManager 清空
     */
    public static BaseManager mBaseManager;

    public abstract boolean initSpeedModule(SpeedTestOpenApi.UICallback uiCallback);

    public abstract boolean destroySpeedModule(int diaoDian) throws IOException;

    public abstract boolean destroySpeedManager(SuperModuleConst.ProcessEnum processEnum);

    public abstract boolean setNetWork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception;

    public abstract boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean);

    public abstract boolean stopSpeedTest();

    /**
     * Returns false unless overridden, and the JSONObject is ignored.
     */
    public boolean transparentTransfer(JSONObject jsonObject) {
        return false;
    }

    /**
     * 测速结果由模块自己上报，这里没有要做的
     */
    public void upLoadSpeedTestResult() {
    }

    public void updateAgency() {
    }

    public void updateAgency(String updateinfo) {
    }

    public void setSleepTime(int time) {
    }

    /**
     * Like the other remote-AP defaults, this leaves the callback uncalled.
     */
    public void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
    }

    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
    }

    /**
     * Returns false without ever calling the callback, so a caller that waits on the callback gets
     * no answer from managers that don't override it.
     */
    public boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetconfigurate,
                              SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        return false;
    }

    public void handConnect() {
    }
}
