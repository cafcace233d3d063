package com.ralvivan.support.openapi;

/**
 * Start-up and shut-down reports of a speed module.
 */
public class SuperModuleOpenApi {

    public interface ModuleInitUiCallback {
        void reportState(int state, String msg);

        void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property);

        void powerOffReport();
    }
}
