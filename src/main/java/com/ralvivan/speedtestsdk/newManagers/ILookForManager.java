/*
 * Contract for starting and closing the look-for function, each returning a success flag.
 */
package com.ralvivan.speedtestsdk.newManagers;

/**
 * 巡线接口管理
 */

public interface ILookForManager extends IManager {
    boolean startLookfor() throws InterruptedException;

    boolean closeLookfor() throws InterruptedException;
}
