package com.ralvivan.support.openapi;

/**
 * Optical power meter of the external test module.
 */
public class PonTestOpenApi {

    public enum OpticalParamWaveLength {
        waveLength_850, waveLength_1300, waveLength_1310, waveLength_1490, waveLength_1550, waveLength_1577
    }

    public interface OpticalPowerResultCallback {
        void onRevState(int state, String msg);

        void onRevOpticalPowerValue(PonValueBean value);
    }

    /** One reading: wavelength in nm, power in dBm, power in the unit fwUnit ("LOW" below range). */
    public static class PonValueBean {
        public String wavelength;
        public String dbmValue;
        public String fwValue;
        public String fwUnit;
    }
}
