package com.ralvivan.speedtestsdk.newManagers;

/**
 * 接口管理类
 */

public interface IManager {

    /**
     * 初始化通信
     */
    void setCommunicationHub();
}
