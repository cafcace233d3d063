/*
 * Contract for starting and stopping cable matching, each returning a success flag.
 */
package com.ralvivan.speedtestsdk.newManagers;

/**
 * 匹配
 */

public interface IMatchCableManager extends IManager {

    boolean startMatchCable() throws InterruptedException;

    boolean stopMatchCable() throws InterruptedException;
}
