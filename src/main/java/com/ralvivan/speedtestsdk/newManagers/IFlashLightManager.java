/*
 * Contract for switching the flashlight on and off, each returning success.
 */
package com.ralvivan.speedtestsdk.newManagers;

/**
 * 手电管理
 */

public interface IFlashLightManager extends IManager {

    boolean startFlashLight() throws InterruptedException;

    boolean stopFlashLight() throws InterruptedException;
}
