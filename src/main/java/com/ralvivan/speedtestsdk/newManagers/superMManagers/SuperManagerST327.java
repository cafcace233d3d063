package com.ralvivan.speedtestsdk.newManagers.superMManagers;

import com.ralvivan.speedtestsdk.powers.IPower;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

/**
 * Manager for SpeedProcess: the same module and handshake as ST116, but built without a UI
 * callback, so start-up is not reported and power-off is reported to the callback handed to
 * destroySpeedModule(uiCallback).
 */
public class SuperManagerST327 extends SuperManagerST116 {
    /**
     * Takes ST116's reports, which SpeedProcess has no UI for; ST116 keeps the module's region
     * only with a callback set.
     */
    private static final SuperModuleOpenApi.ModuleInitUiCallback NO_UI = new SuperModuleOpenApi.ModuleInitUiCallback() {
        public void reportState(int state, String msg) { }
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty property) { }
        public void powerOffReport() { }
    };
    private IPower power;

    public SuperManagerST327(IPower power) {
        super(power, NO_UI);
        this.power = power;
    }

    @Override
    public void initModule() throws InterruptedException {
        setCommunicationHub();
        if (power.powerOn()) {
            askA9();
        }
    }

    @Override
    public boolean destroySpeedModule(SuperModuleOpenApi.ModuleInitUiCallback uiCallback) {
        try {
            if (power.powerOff()) {
                uiCallback.powerOffReport();
            } else {
                uiCallback.reportState(75, "模块断电失败");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
