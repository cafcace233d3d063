package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;

public final class SenterCtrlPinManagerAlt extends PinPowerManager  {
    @Override
    public IPin getPin(final IPinManager.Pin pin) {
        // Pins are resolved by name through SenterCtrlPinAlt, as are refresh and listing.
        return SenterCtrlPinAlt.valueOf(pin.name());
    }

    @Override
    public void update() {
        SenterCtrlPinAlt.initialize();
    }

    @Override
    public IPin[] values() {
        return SenterCtrlPinAlt.values();
    }
}
