/*
 * Contract for turning the periodic heartbeat on or off.
 */
package com.ralvivan.speedtestsdk.newManagers;

/**
 * 心跳
 */

public interface IHeartBeat extends IManager {
    void heartBeat(boolean heartBeat);
}
