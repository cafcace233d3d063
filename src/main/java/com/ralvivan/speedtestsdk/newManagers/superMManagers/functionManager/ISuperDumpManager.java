/*
 * IManager contract for packet capture: start takes a DumpType and the callback for that capture,
 * and stop takes no arguments.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.newManagers.IManager;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

/**
 * 抓包管理
 */
public interface ISuperDumpManager extends IManager {
    void startTcpDump(GigaMTcpDumpApi.DumpType dumpType, GigaMTcpDumpApi.TcpDumpCallBack tcpDumpCallBack);

    void stopTcpDump();
}
