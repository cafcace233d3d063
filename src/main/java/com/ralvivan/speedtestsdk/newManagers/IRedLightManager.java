/*
 * Extends IManager with a blocking, interruptible start and stop for the red light.
 */
package com.ralvivan.speedtestsdk.newManagers;

public interface IRedLightManager extends IManager {
    /**
     * 红光上电通路开
     */
    boolean startRedLight() throws InterruptedException;

    /**
     * 红光上电通路关
     */
    boolean stopRedLight() throws InterruptedException;
}
