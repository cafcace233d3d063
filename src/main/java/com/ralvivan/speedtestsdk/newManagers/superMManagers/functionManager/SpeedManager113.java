/*
 * Adds no behaviour: the constructor hands the protocol and UI callback to SpeedManager116, which
 * does all the work.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 113蓝牙盒的测速管理：与116的测速流程相同（regionNo 也是同一个）
 */
public class SpeedManager113 extends SpeedManager116 {

    public SpeedManager113(IMyProtocol iMyProtocol, SpeedTestOpenApi.UICallback uiCallback) {
        super(iMyProtocol, uiCallback);
    }
}
