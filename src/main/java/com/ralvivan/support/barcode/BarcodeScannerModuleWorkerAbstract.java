/*
 * Drives a serial-port barcode scanner through its lifecycle, shared by concrete scanner workers.
 * init claims the scanner handle, powers it on, starts the transceiver and waits for the device
 * unless it was already powered; the receive listener queues each data chunk. trig sleeps until
 * the minimum gap since the last received data has passed, then raises the trigger, and
 * getBarcodeValue polls the queue for up to the scan timeout. uninit stops the transceiver, powers
 * off unless a delayed power-down is accepted, and releases the handle. The state moves Uninited,
 * Initing, Inited, then back to Uninited through Uniniting.
 */
package com.ralvivan.support.barcode;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SimpleCommander;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 条码抽象类,实现了条码接口的通用功能
 */

public abstract class BarcodeScannerModuleWorkerAbstract implements
		BarcodeScannerModuleWorker {
	private final static String TAG = "BarcodeModelAbstract";

	/**
	 * Written by the receive listener and read in trig, so volatile makes the latest write visible
	 * across threads. While it is zero, trig measures the gap from elapsed-realtime zero and
	 * normally does not sleep.
	 */
	private volatile long lastestBarcodeTime = 0;
	/**
	 * 操作接口实现
	 */
	public class Operator implements BarcodeScannerModuleWorker.IOperator {

		@Override
		public int minTimeBetweenScanningByMs() {
			return minTimeBetweenScanningByMs;
		}

		@Override
		public void minTimeBetweenScanningByMs(int minTimeBetweenScanningByMs) {
			BarcodeScannerModuleWorkerAbstract.this.minTimeBetweenScanningByMs = minTimeBetweenScanningByMs;
		}

		@Override
		public int maxTimeWaitingForBarcodeAfterTrig() {
			return maxTimeWaitingForBarcodeAfterTrig;
		}

		@Override
		public void maxTimeWaitingForBarcodeAfterTrig(
				int maxTimeWaitingForBarcodeAfterTrig) {
			BarcodeScannerModuleWorkerAbstract.this.maxTimeWaitingForBarcodeAfterTrig = maxTimeWaitingForBarcodeAfterTrig;
		}

		@Override
		public int waitTimeForDeviceReadyAfterPowerOn() {
			return waitTimeForDeviceReadyAfterPowerOn;
		}

		@Override
		public void waitTimeForDeviceReadyAfterPowerOn(
				int waitTimeForDeviceReadyAfterPowerOn) {
			BarcodeScannerModuleWorkerAbstract.this.waitTimeForDeviceReadyAfterPowerOn = waitTimeForDeviceReadyAfterPowerOn;
		}

	}

	private final Operator operator = new Operator();

	@Override
	public Operator operator() {
		return operator;
	}

	/**
	 * All three are milliseconds: used with Thread.sleep, as the queue poll timeout, and against
	 * SystemClock.elapsedRealtime.
	 */
	protected int waitTimeForDeviceReadyAfterPowerOn;
	protected int maxTimeWaitingForBarcodeAfterTrig;
	protected int minTimeBetweenScanningByMs;

	/**
	 * 串口收发
	 */
	private SimpleCommander.Transceiver mTransceiver = SimpleCommander.Transceiver.newInstanceBlockBySelect(5,
			SystemOper.getInstance().getBarcodeScannerHandle()
					.serialportName(), SystemOper.getInstance()
					.getBarcodeScannerHandle().serialportBandrate());

	/**
	 * Changed only inside synchronized init and uninit. getState reads it without the lock.
	 */
	private BarcodeScannerWorkerState mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Uninited;
	/**
	 * 数据缓存供读取
	 */
	private final ArrayBlockingQueue<byte[]> mReceivedData = new ArrayBlockingQueue<byte[]>(
			1000, true);

	BarcodeScannerModuleWorkerAbstract(int waitTimeForDeviceReadyAfterPowerOn,
			int maxTimeWaitingForBarcodeAfterTrig, int minTimeBetweenScanningByMs) {

		this.waitTimeForDeviceReadyAfterPowerOn = waitTimeForDeviceReadyAfterPowerOn;
		this.maxTimeWaitingForBarcodeAfterTrig = maxTimeWaitingForBarcodeAfterTrig;
		this.minTimeBetweenScanningByMs = minTimeBetweenScanningByMs;
	}

	@Override
	public synchronized void trig() {

		// Example: a 500 ms minimum with data last seen 200 ms ago sleeps 300 ms; data seen 800 ms
		// ago gives -300, so there is no sleep. The sleep holds this object's monitor, so untrig,
		// init and uninit wait behind it.
		long timeToSleep = timeBetweenScanPeriod()
				- (SystemClock.elapsedRealtime() - this.lastestBarcodeTime);

		if (timeToSleep > 0)
			SystemClock.sleep(timeToSleep);

		SystemOper.getInstance().getBarcodeScannerHandle().trigOn();
	}

	@Override
	public synchronized void untrig() {
		SystemOper.getInstance().getBarcodeScannerHandle().trigOff();
	}

	private final byte[] getDataPiece(int timeout)
			throws InterruptedException {
		// Blocks for up to timeout ms and returns null if nothing arrives. An interrupt during the
		// wait throws InterruptedException.
		final byte[] receivedData = mReceivedData.poll(timeout,
				TimeUnit.MILLISECONDS);
		if (receivedData != null && SenterLog.allow()) {
			SenterLog
					.v(TAG,
							"BarcodeScanner:BarcodeScannerModuleAbstract:getDataPiece:length="
									+ (receivedData != null ? receivedData.length
											: 0));
		}
		return receivedData;
	}

	@Override
	public BarcodeLabelInfoInterface getBarcodeValue()
			throws InterruptedException {
		// Treats one received chunk as one barcode. The method is not synchronized, so trig and
		// untrig can run while it waits.
		byte[] receivedData = getDataPiece(this.maxTimeWaitingForBarcodeAfterTrig);
		if (receivedData == null)
			return null;
		else
			return BarcodeLabelInfoInterface.BarcodeLabelInfoAbstract.newInstanceOf(receivedData);
	}

	/**
	 * 清除缓存数据
	 */
	@Override
	final public synchronized void clearReceivedData() {
		mReceivedData.clear();
	}

	@Override
	final public int timeOfScanning() {
		return maxTimeWaitingForBarcodeAfterTrig;
	}

	@Override
	final public int timeBetweenScanPeriod() {
		return minTimeBetweenScanningByMs;
	}

	/**
	 * 上电后等待设备就绪并清空缓存
	 */
	protected final boolean initInnerWaitingAvalibleAfterPowerOn()
			throws InterruptedException, IOException {


		// Clearing after the sleep drops chunks queued during start-up, so they are not later read
		// as barcodes.
		Thread.sleep(waitTimeForDeviceReadyAfterPowerOn);
		mReceivedData.clear();
		return true;
	}

	@Override
	public BarcodeScannerWorkerState getState() {
		return mCurrentBarcodeScannerWorkerState;
	}

	@Override
	public synchronized void uninit() {
		if (SenterLog.allow())
			SenterLog.e(TAG, "uninit");
		// A second uninit, or one before init, does nothing.
		if (mCurrentBarcodeScannerWorkerState != BarcodeScannerWorkerState.Uninited) {
			mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Uniniting;

			mReceivedData.clear();
			mTransceiver.stopWork();
			// powerOff runs only if the delayed power-down request returns false; otherwise the
			// scanner stays powered.
			if (!BarcodeSannerDelayPowerDown.BarcodeSannerDelayPowerDownClientFacade.getInstance()
					.notifyPowerDownDelay())
				SystemOper.getInstance().getBarcodeScannerHandle().powerOff();
			SystemOper.getInstance().getBarcodeScannerHandle().relinquish();
			mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Uninited;
		}
	}

	final protected SimpleCommander.Transceiver getTransceiver() {
		return mTransceiver;
	}

	@Override
	public synchronized boolean init() throws InterruptedException {
		// Allowed only from Uninited; any other state throws instead of returning false.
		if (this.getState() != BarcodeScannerWorkerState.Uninited) {
			if (SenterLog.allow())
				SenterLog.e(TAG, "init:State" + this.getState());
			throw new IllegalStateException();
		}

		if (SenterLog.allow())
			SenterLog.e(TAG, "init");
		// A non-empty collision list means the handle could not be obtained. Returns false with
		// the state still Uninited.
		if (SystemOper.getInstance().getBarcodeScannerHandle()
				.obtainOrCollision().size() != 0)
			return false;

		// A null result counts as not powered, so the full power-on wait runs.
		Boolean isPowerOn = BarcodeSannerDelayPowerDown.BarcodeSannerDelayPowerDownClientFacade
				.getInstance().notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn();

		SystemOper.getInstance().getBarcodeScannerHandle().powerOn();

		if (isPowerOn != null && isPowerOn) {
			if (SenterLog.allow())
				SenterLog.v(TAG, "init:had been powered On");
		} else {
			if (SenterLog.allow())
				SenterLog.v(TAG, "init:powered On");
		}
		boolean initResult = false;
		mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Initing;
		mReceivedData.clear();
		try {
			mTransceiver
					.setReceivedDataLisener(new SimpleCommander.Transceiver.ReceivedDataLisener() {
						@Override
						public void onNewDataReceived(byte[] newData) {

							if (newData != null && newData.length != 0) {
								// 单个0字节不作为数据
								if (newData.length == 1 && newData[0] == 0) {
									return;
								}

								// A single zero byte returns above without touching this
								// timestamp. Other chunks refresh it before the offer.
								lastestBarcodeTime = SystemClock
										.elapsedRealtime();

								if (SenterLog.allow())
									SenterLog
											.v(TAG,
													"收到串口来的回复："
															+ "["
															+ newData.length
															+ "] "
															+ SimpleCommander.BytesTools
																	.hexStringOf(newData));
								// offer does not block. When 1000 chunks are already queued, this
								// chunk is dropped, but its timestamp was still recorded.
								mReceivedData.offer(newData);
							}
						}
					});
			boolean initResultInInnerWaitingAvalible = false;
			try {
				if (SenterLog.allow())
					SenterLog.v(TAG, "init:Transceiver.startWork pre");

				mTransceiver.startWork();

				if (SenterLog.allow())
					SenterLog.v(TAG, "init:Transceiver.startWork post");


				// An already powered device skips the readiness wait and its queue clear.
				if (isPowerOn != null && isPowerOn)
					initResultInInnerWaitingAvalible = true;
				else
					initResultInInnerWaitingAvalible = initInnerWaitingAvalibleAfterPowerOn();

				if (SenterLog.allow())
					SenterLog.v(TAG, "init:WaitingAvalibleAfterPowerOn");
				initResult = initResultInInnerWaitingAvalible;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// The finally block also runs on InterruptedException or runtime exceptions. Any
			// failed path stops the transceiver, powers off, releases the handle and returns to
			// Uninited.
			if (initResult) {
				mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Inited;
			} else {
				mTransceiver.stopWork();
				mCurrentBarcodeScannerWorkerState = BarcodeScannerWorkerState.Uninited;
				SystemOper.getInstance().getBarcodeScannerHandle().powerOff();
				SystemOper.getInstance().getBarcodeScannerHandle().relinquish();

			}
		}
		if (SenterLog.allow())
			SenterLog.v(TAG, "init:return:" + initResult);

		return initResult;
	}

	@Override
	public StBarcodeScanner.BarcodeScannerModel getBarcodeScannerModel() {
		// Reports the unknown model unless a subclass overrides this.
		return StBarcodeScanner.BarcodeScannerModel.BarcodeScannerModelUnknown;
	}
}
