/*
 * Adapts SocXtGpioPin to PinPowerManager: getPin uses valueOf, which throws
 * IllegalArgumentException for a name with no constant, and update refreshes the /d/gpio snapshot.
 */
package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;

public final class SocXtPinManager extends PinPowerManager  {
    @Override
    public IPin getPin(final IPinManager.Pin pin) {
        return SocXtGpioPin.valueOf(pin.name());
    }

    @Override
    public void update() {
        SocXtGpioPin.refreshGpioLines();
    }

    @Override
    public IPin[] values() {
        return SocXtGpioPin.values();
    }
}
