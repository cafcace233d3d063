/*
 * Holds one process-wide BarcodeScanner for the model given on the first getInstance call and
 * hands out a cached API object over it, currently only the unknown-model adapter. The adapter's
 * init initializes the module worker and starts a reading thread. That thread loops on
 * getBarcodeValue and passes each barcode's bytes to the current listener. trigScan and stopScan
 * drive the trigger, and uninit interrupts the thread and uninitializes the worker.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.SenterLog;

public class StBarcodeScannerBase{

	private static StBarcodeScannerBase Singlton;

	private final static String TAG = "StBarcodeScannerBase";

	private final BarcodeScanner barcodeScanner;

	/**
	 * Set by the first successful getBarcodeScannerInterfaceAs call and reused afterwards.
	 */
	private Object moduleApi;


	final class BarcodeScannerModuleUnknownBase extends
			StBarcodeScanner.BarcodeScannerModelUnknown {

		private final BarcodeScanner barcodeScanner;

		private BarcodeScannerModuleUnknownBase(BarcodeScanner barcodeScanner) {
			this.barcodeScanner = barcodeScanner;
		}

		private Thread readingThread;

		@Override
		public boolean init() throws InterruptedException {
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException();

			boolean initResult = barcodeScanner.module().init();
			if (!initResult)
				return false;
			// Stops and joins a previous reader before starting a new one, so only one thread
			// drains the module queue.
			if (readingThread != null && readingThread.isAlive()) {
				Thread t = readingThread;
				t.interrupt();
				try {
					t.join();
				} catch (InterruptedException e) {
					if (SenterLog.allow())
						e.printStackTrace();
					throw new InterruptedException();
				}
			}
			readingThread = new Thread() {
				@Override
				public void run() {
					// Discards data left from before this thread started.
					barcodeScanner.module().clearReceivedData();
					while (true) {
						try {
							BarcodeScannerModuleWorker.BarcodeLabelInfoInterface barcodeFromScannAbstract = barcodeScanner
									.module().getBarcodeValue();
							if (barcodeFromScannAbstract != null) {
								if (SenterLog.allow())
									SenterLog.v(TAG, "readingThread:POLL:"
											+ barcodeFromScannAbstract);
								if (SenterLog.allow())
									SenterLog.v(TAG, "base barcodeScannedListenerProxy:"
											+ barcodeFromScannAbstract);
								{
									// The local copy keeps the null check and the call on the same
									// listener even if another thread replaces it.
									BsmUnknownOnNewBarcodeScannedListener tmp = barcodeScannedLisener;
									if (tmp != null) {
										if (SenterLog.allow())
											SenterLog.v(TAG, "base Lisener:"
													+ barcodeFromScannAbstract);
										BsmUnknownBarcode barcodeFromScannUnknown = BarcodeScannerModuleUnknownBase
												.newInstanceOfBsmUnknownBarcode(barcodeFromScannAbstract
														.getBarcodeLableValueAsBytes());
										tmp.onNewBarcodeScanned(barcodeFromScannUnknown);
									}
								}
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							break;
						} catch (InterruptedException e) {
							if (SenterLog.allow())
								SenterLog
										.d(TAG,
												"Exception:InterruptedException: Barcode:readingThread:Interrupted:"
														+ e.getMessage());
							// An interrupt from uninit or a later init surfaces here, usually from
							// the blocking poll, and ends the thread.
							break;
						}
					}
				}
			};
			readingThread.start();

			return initResult;
		}

		@Override
		public boolean stopScan() throws IllegalStateException {
			// Inited is judged from the worker state, so an adapter created before init throws
			// until init succeeds.
			if (!isInited())
				throw new IllegalStateException();
			barcodeScanner.module().untrig();
			return true;
		}

		private BsmUnknownOnNewBarcodeScannedListener barcodeScannedLisener;

		@Override
		public void setBsmUnknownOnNewBarcodeScannedListener(
				BsmUnknownOnNewBarcodeScannedListener listener) {
			barcodeScannedLisener = listener;

		}

		@Override
		public void uninit() {
			// Interrupts without joining, so the reader may still be finishing while the worker
			// uninitializes.
			if (readingThread != null) {
				readingThread.interrupt();
			}
			barcodeScanner.module().uninit();
		}

		@Override
		public boolean isInited() {
			return barcodeScanner.module().getState() == BarcodeScannerModuleWorker.BarcodeScannerWorkerState.Inited;
		}

		@Override
		public boolean trigScan() {
			if (!isInited())
				throw new IllegalStateException();
			barcodeScanner.module().trig();
			return true;

		}

	}

	public static synchronized StBarcodeScannerBase getInstance(
			StBarcodeScanner.BarcodeScannerModel modelType) {

		// Later calls return the first instance and ignore their modelType argument.
		if (Singlton == null)
			Singlton = new StBarcodeScannerBase(modelType);

		return Singlton;
	}

	private StBarcodeScannerBase(StBarcodeScanner.BarcodeScannerModel modelType) {
		this.barcodeScanner = BarcodeScanner.getInstance(modelType);
	}

	public StBarcodeScanner.BarcodeScannerModel getBarcodeScannerModel() {
		return this.barcodeScanner.module().getBarcodeScannerModel();
	}

	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> expect) {
		

		if (expect == null)
			throw new IllegalArgumentException();

		// On the first call, only BarcodeScannerModelUnknown is accepted, and only when the worker
		// reports the unknown model. Any other request throws IllegalArgumentException and caches
		// nothing. Later calls return the cached object if it fits the requested type.
		if (moduleApi == null) {
			if (expect.equals(StBarcodeScanner.BarcodeScannerModelUnknown.class)) {
				switch (barcodeScanner.module().getBarcodeScannerModel()) {

				case BarcodeScannerModelUnknown:
					moduleApi = expect
							.cast(new BarcodeScannerModuleUnknownBase(
									barcodeScanner));
					break;
				default:
					throw new IllegalArgumentException();

				}
			} else {
				if (SenterLog.allow())
					SenterLog.i(TAG, "getBarcodeScannerInterfaceAs:"+expect.getName());
				throw new IllegalArgumentException("current");
			}
			return expect.cast(moduleApi);
		} else {
			if (expect.isInstance(moduleApi)) {
				return expect.cast(moduleApi);
			} else
				throw new IllegalArgumentException();
		}

	}


}
