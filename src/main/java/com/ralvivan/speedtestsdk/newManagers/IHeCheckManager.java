/*
 * Contract for powering the check module on and off and starting a test; power-on also takes the
 * callback that receives results.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.HeCheckApi;

/**
 * 核查接口管理类
 */

public interface IHeCheckManager extends IManager {

    boolean heCheckPowerOn(HeCheckApi.HeCheckResultCallback mHeCheckUiCallback) throws InterruptedException;

    boolean heCheckPowerOff() throws InterruptedException;

    boolean startHeCheck() throws InterruptedException;
}
