/*
 * Only 1490 nm is defined, and getWaveLenthByNm returns that number.
 */
package com.ralvivan.support.pontest;

/**
 * 光功率测试的波长
 */
public enum WaveLengthBase {
	WL1490nm(1490);

	private final int nm;

	WaveLengthBase(int nm) {
		this.nm = nm;
	}

	public int getWaveLenthByNm() {
		return nm;
	}
}
