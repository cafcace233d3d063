/*
 * IManager contract for network-layer tests on the module: ping, ifconfig, route and tracert each
 * take a NetworkLayerTestParamBean and deliver results only through a NetLayerTestResultCallBack,
 * since every method returns void. Stop calls exist only for ping and tracert.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;

/**
 * 网络层测试管理
 */
public interface ISuperNetworkLayerManager extends IManager {
    void startPing(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void startIfconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void startRoute(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void startTracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack);

    void stopPing();

    void stopTracert();
}
