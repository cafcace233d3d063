/*
 * IManager contract for the module's network: opening and closing its AP return booleans and can
 * throw InterruptedException, scans and remote AP state arrive through a NetResultInfoUiCallback
 * rather than a return value, and setNetWork does both.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

/**
 * 模块网络设置管理
 */
public interface ISuperModuleNetworkSetManager extends IManager {
    boolean openModuleAp() throws InterruptedException;

    boolean closeModuleAp() throws InterruptedException;

    void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    void getConnectedRemoteApDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback);

    void closeModule5G();
}
