/*
 * Tracks the peak dBm reading for one wavelength in a static bean. Call iniPoint first, because
 * setPoint dereferences that bean.
 */
package com.ralvivan.support.pontest;

public class GatherPointValueTool {
	public static PonValueBean ponValueBean;

	public static void iniPoint() {
		ponValueBean = new PonValueBean();
		ponValueBean.setWaveLength(WaveLengthBase.WL1490nm.getWaveLenthByNm());
		ponValueBean.setDbm(-70d);
	}

	public static void setPoint(int wave, float value) {
		// A different wavelength resets the peak to -70 before the comparison below.
		if (wave != ponValueBean.getWaveLength()) {
			ponValueBean.setWaveLength(wave);
			ponValueBean.setDbm(-70d);
		}
		if (ponValueBean.getDbm() < value) {
			ponValueBean.setDbm((double) value);
		}
		
	}
}
