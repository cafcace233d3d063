package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;

public final class SenterCtrlPinManager extends PinPowerManager  {
    @Override
    public IPin getPin(final IPinManager.Pin pin) {
        // Looks the pin up by its constant name. Lookup, refresh and listing all go through
        // SenterCtrlPin.
        return SenterCtrlPin.valueOf(pin.name());
    }

    @Override
    public void update() {
        SenterCtrlPin.initialize();
    }

    @Override
    public IPin[] values() {
        return SenterCtrlPin.values();
    }
}
