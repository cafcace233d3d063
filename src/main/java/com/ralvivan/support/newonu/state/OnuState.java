/*
 * Process-wide singleton holding whether the ONU is powered and which PON type it was set up with.
 * Both fields are volatile, so a write on one thread is seen by readers on others, but the two are
 * not updated together under any lock.
 */
package com.ralvivan.support.newonu.state;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * ONU 当前状态: 上电状态与初始化时给定的 PON 类型
 */
public final class OnuState {
    private static final OnuState instance = new OnuState();

    private volatile boolean powerOnState;
    /**
     * Null until setPonType is first called.
     */
    private volatile OnuConst.PonType ponType;

    private OnuState() {
    }

    public static OnuState getInstance() {
        return instance;
    }

    public boolean isPowerOnState() {
        return powerOnState;
    }

    public void setPowerOnState(boolean powerOnState) {
        this.powerOnState = powerOnState;
    }

    public OnuConst.PonType getPonType() {
        return ponType;
    }

    public void setPonType(OnuConst.PonType ponType) {
        this.ponType = ponType;
    }
}
