/*
 * Callback interface that is handed an int event when an incoming call rings.
 */
package com.ralvivan.support.phone;

public interface RingReceived {
	/**
	 * 当接收到来电时被调用
	 */
	public void OnRingReceive(int event);
}
