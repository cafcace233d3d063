package com.ralvivan.support.openapi;

/**
 * Packet capture on the gigabit speed module.
 */
public class GigaMTcpDumpApi {

    public enum DumpType {
        monitor, disMonitor
    }

    public interface TcpDumpCallBack {
        void resultRve(int state, int detail, String msg);
    }
}
