/*
 * Contract for the barcode manager: power control, an asynchronous trigger, and a trigger that
 * waits and returns the scanned text.
 */
package com.ralvivan.speedtestsdk.newManagers;

/**
 * 条码管理
 */

public interface IBarCodeScanManager extends IManager {
    boolean startBarCode() throws InterruptedException;

    boolean startBarCodeInterior() throws InterruptedException;

    boolean closeBarCode() throws InterruptedException;

    void triggerBarCode();

    String synTriggerBarCode() throws InterruptedException;
}
