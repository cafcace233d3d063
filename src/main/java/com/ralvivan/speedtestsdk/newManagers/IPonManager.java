/*
 * Contract for starting and stopping an optical power test at a chosen wavelength with a result
 * callback, and for calibrating with a string value.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.PonTestOpenApi;

/**
 * PON管理类
 */

public interface IPonManager extends IManager {
    boolean startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength opLength, PonTestOpenApi.OpticalPowerResultCallback callback);

    boolean stopOpticalPowerTest();

    /**
     * 标定
     */
    void ceilPonValue(String ceilPon);
}
