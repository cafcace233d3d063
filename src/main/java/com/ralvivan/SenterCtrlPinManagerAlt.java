package com.ralvivan;

import com.ralvivan.libgpio.IPin;
import com.ralvivan.libgpio.IPinManager;

public final class SenterCtrlPinManagerAlt extends PinPowerManager  {
    @Override
    public IPin getPin(final IPinManager.Pin pin) {
        // Pins are resolved by name through BoardPinAlt, as are refresh and listing.
        return BoardPinAlt.valueOf(pin.name());
    }

    @Override
    public void update() {
        BoardPinAlt.refresh();
    }

    @Override
    public IPin[] values() {
        return BoardPinAlt.values();
    }
}
