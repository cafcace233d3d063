/*
 * IManager contract for a super module's speed test: network setup, starting, stopping and
 * transparentTransfer of a JSONObject return booleans, while updateAgency, sendCurrentTime and
 * sendMeid return nothing.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * 测速管理
 */
public interface ISuperMSpeedManager extends IManager {
    boolean setNetWork(SpeedTestOpenApi.Netconfigurate netconfigurate);

    boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean);

    boolean stopSpeedTest();

    void updateAgency();

    void sendCurrentTime();

    boolean transparentTransfer(JSONObject jsonObject);

    void sendMeid();
}
