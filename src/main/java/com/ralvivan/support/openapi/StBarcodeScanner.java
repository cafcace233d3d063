/*
 * Public types for a barcode scanner of unspecified model: an abstract scanner with init, trigger
 * and stop calls and a listener for new codes, and a barcode value type. The value type keeps its
 * bytes private and copies them on the way in and out, so no caller can change a stored barcode.
 */
package com.ralvivan.support.openapi;

/**
 * 条码扫描的开放接口：按型号取得扫描头的操作接口
 */
public final class StBarcodeScanner {

	/**
	 * Private so the class only groups its nested types.
	 */
	private StBarcodeScanner() {
	}

	public enum BarcodeScannerModel {
		BarcodeScannerModelUnknown
	}

	/**
	 * 未指明型号的扫描头
	 */
	public static abstract class BarcodeScannerModelUnknown {

		public abstract boolean init() throws InterruptedException;

		public abstract void uninit();

		public abstract boolean isInited();

		public abstract boolean trigScan();

		public abstract boolean stopScan() throws IllegalStateException;

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener listener);

		public static BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(byte[] barcode) {
			return new BsmUnknownBarcode(barcode);
		}

		public interface BsmUnknownOnNewBarcodeScannedListener {
			void onNewBarcodeScanned(BsmUnknownBarcode barcode);
		}

		/**
		 * 扫到的一个条码
		 */
		public static final class BsmUnknownBarcode {
			private final byte[] barcode;

			private BsmUnknownBarcode(byte[] barcode) {
				// Copied so later changes to the caller's array do not alter the barcode.
				this.barcode = barcode.clone();
			}

			public byte[] getBarcodeAsBytes() {
				// Hands out a copy so callers cannot modify the stored bytes.
				return barcode.clone();
			}

			@Override
			public String toString() {
				// Decodes with the platform's default charset.
				return new String(barcode);
			}
		}
	}
}
