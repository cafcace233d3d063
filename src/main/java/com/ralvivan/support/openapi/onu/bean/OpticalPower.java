/*
 * Transmit and receive optical power kept as text, so a reading can be a number or the "NA"
 * marker; nothing here parses it.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 光功率(dBm), 无光时为 "NA"
 */
public final class OpticalPower {
    private String txPower;
    private String rxPower;

    public String getTxPower() {
        return txPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

    public String getRxPower() {
        return rxPower;
    }

    public void setRxPower(String rxPower) {
        this.rxPower = rxPower;
    }
}
