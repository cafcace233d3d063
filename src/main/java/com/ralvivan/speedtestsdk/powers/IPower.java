/*
 * Switches module power; both calls report success and may throw InterruptedException.
 */
package com.ralvivan.speedtestsdk.powers;

/**
 * 极测模块供电
 */
public interface IPower {
    boolean powerOn() throws InterruptedException;

    boolean powerOff() throws InterruptedException;
}
