/*
 * Pairs a wavelength in nm with its power reading in dBm; both default to 0 when unset.
 */
package com.ralvivan.support.pontest;

/**
 * 一个波长上的光功率值
 */
public class PonValueBean {
	private int waveLength;
	private double dbm;

	public int getWaveLength() {
		return waveLength;
	}

	public void setWaveLength(int waveLength) {
		this.waveLength = waveLength;
	}

	public double getDbm() {
		return dbm;
	}

	public void setDbm(double dbm) {
		this.dbm = dbm;
	}
}
