package com.ralvivan.support.openapi;

/**
 * Barcode scanner of the external test module.
 */
public class BarCodeScanApi {

    public interface BarCodeVarlueCallback {
        void onRevBarCodePowerState(int state, boolean powered);

        void onRevBarCodeValue(String value);
    }
}
