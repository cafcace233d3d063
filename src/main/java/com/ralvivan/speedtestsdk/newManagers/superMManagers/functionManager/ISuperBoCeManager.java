/*
 * IManager contract whose start and stop calls both return an int status.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;

/**
 * 拨测管理
 */
public interface ISuperBoCeManager extends IManager {
    int startBoCe();

    int stopBoCe();
}
