/*
 * Holds the single scanner worker of the process, chosen by model on the first getInstance call;
 * later calls return that instance whatever model they pass. Only BarcodeScannerModelUnknown is
 * accepted on the first call, and any other model throws IllegalArgumentException and creates
 * nothing.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.openapi.StBarcodeScanner;

/**
 * 按型号创建的扫描头模块，进程内唯一
 */
final class BarcodeScanner {
	private static BarcodeScanner barcodeScanner;

	private final BarcodeScannerModuleWorker module;

	private BarcodeScanner(BarcodeScannerModuleWorker module) {
		this.module = module;
	}

	static synchronized BarcodeScanner getInstance(StBarcodeScanner.BarcodeScannerModel model) {
		if (barcodeScanner == null) {
			switch (model) {
				case BarcodeScannerModelUnknown:
					barcodeScanner = new BarcodeScanner(new BarcodeScannerModuleWorkerUnknown());
					break;
				default:
					throw new IllegalArgumentException();
			}
		}
		return barcodeScanner;
	}

	BarcodeScannerModuleWorker module() {
		return module;
	}

	/**
	 * 串口送出条码的扫描头：上电500ms后就绪，触发后最多等待3s，两次扫描至少间隔200ms
	 */
	static final class BarcodeScannerModuleWorkerUnknown extends BarcodeScannerModuleWorkerAbstract {
		BarcodeScannerModuleWorkerUnknown() {
			super(500, 3000, 200);
		}
	}
}
