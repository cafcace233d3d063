/*
 * Declares IPower, the power control the helpers use to switch the ONU on and off, either normally
 * or in simulation.
 */
package com.ralvivan.support.newonu.core.platform;

/**
 * ONU 供电
 */
public final class Power {
    private Power() {
    }

    public interface IPower {
        boolean powerOn();

        boolean powerOff();

        boolean isPowerOn();

        boolean powerOnSimulate();

        boolean powerOffSimulate();

        boolean keepLive();
    }
}
