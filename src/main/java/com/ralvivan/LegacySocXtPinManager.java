/*
 * Adapts LegacySocXtGpioPin to PinPowerManager: pins are found by constant name, update refreshes
 * the /d/gpio snapshot, and values lists every constant.
 */
package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;

public final class LegacySocXtPinManager extends PinPowerManager  {
    @Override
    public IPin getPin(final IPinManager.Pin pin) {
        return LegacySocXtGpioPin.valueOf(pin.name());
    }

    @Override
    public void update() {
        LegacySocXtGpioPin.refreshGpioLines();
    }

    @Override
    public IPin[] values() {
        return LegacySocXtGpioPin.values();
    }
}
