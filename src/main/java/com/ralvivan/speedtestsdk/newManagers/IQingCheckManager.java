/*
 * Declares the power-on, power-off and start calls for QingCheck; each returns a boolean and may
 * throw InterruptedException.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.QingCheckApi;

public interface IQingCheckManager extends IManager {
    boolean qingCheckPowerOn(QingCheckApi.QingCheckResultCallback cb) throws InterruptedException;

    boolean qingCheckPowerOff() throws InterruptedException;

    boolean startQingCheck() throws InterruptedException;
}
