/*
 * Contract for a scanner worker: power-up init, trigger, barcode read and uninit, plus its
 * lifecycle state and read/write timing values through IOperator. Barcodes are passed as
 * BarcodeLabelInfoInterface objects.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.openapi.StBarcodeScanner;

/**
 * 扫描头模块：上电初始化，触发扫描，取得条码
 */
public interface BarcodeScannerModuleWorker {

	boolean init() throws InterruptedException;

	void uninit();

	void trig();

	void untrig();

	/**
	 * @return 等待扫描时长内收到的一个条码，没有时为null
	 */
	BarcodeLabelInfoInterface getBarcodeValue() throws InterruptedException;

	void clearReceivedData();

	BarcodeScannerWorkerState getState();

	int timeOfScanning();

	int timeBetweenScanPeriod();

	IOperator operator();

	StBarcodeScanner.BarcodeScannerModel getBarcodeScannerModel();

	/**
	 * 时间参数的读写，单位毫秒
	 */
	interface IOperator {
		int minTimeBetweenScanningByMs();

		void minTimeBetweenScanningByMs(int minTimeBetweenScanningByMs);

		int maxTimeWaitingForBarcodeAfterTrig();

		void maxTimeWaitingForBarcodeAfterTrig(int maxTimeWaitingForBarcodeAfterTrig);

		int waitTimeForDeviceReadyAfterPowerOn();

		void waitTimeForDeviceReadyAfterPowerOn(int waitTimeForDeviceReadyAfterPowerOn);
	}

	enum BarcodeScannerWorkerState {
		Uninited, Initing, Inited, Uniniting
	}

	interface BarcodeLabelInfoInterface {
		byte[] getBarcodeLableValueAsBytes();

		abstract class BarcodeLabelInfoAbstract implements BarcodeLabelInfoInterface {
			private final byte[] value;

			private BarcodeLabelInfoAbstract(byte[] value) {
				// Bytes are copied in here and copied out in the getter, so neither the creator
				// nor a reader can change a stored barcode.
				this.value = value.clone();
			}

			public static BarcodeLabelInfoInterface newInstanceOf(byte[] value) {
				// An empty anonymous subclass, since the class is abstract and its constructor
				// private.
				return new BarcodeLabelInfoAbstract(value) {
				};
			}

			@Override
			public byte[] getBarcodeLableValueAsBytes() {
				return value.clone();
			}

			@Override
			public String toString() {
				// Decodes the bytes with the platform default charset.
				return new String(value);
			}
		}
	}
}
