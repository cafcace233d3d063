/*
 * ONU constants: the PON type, the simulation mode and a two-value result code, in a class that
 * cannot be instantiated.
 */
package com.ralvivan.support.openapi.onu;

/**
 * ONU 常量
 */
public final class OnuConst {
    private OnuConst() {
    }

    public enum PonType {
        EPON, GPON
    }

    /**
     * 仿真模式(光口映射的业务)
     */
    public enum SimulationMode {
        INTERNET, IPTV, NONE, UNKNOWN
    }

    public enum ErrorNO {
        SUCCESS, FAIL
    }
}
