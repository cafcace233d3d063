/*
 * Static, process-wide Bluetooth transport: it opens a TransmissionChannelBT by address or from an
 * existing socket, writes request frames, and returns received frames either directly (writeSync)
 * or through toProtocolCallbackNotify, fed by a background receive thread or by readAsync. All
 * state sits in static fields, so one channel and one receive thread exist at a time.
 * setFromChannelRevCallBack must be called before any path that notifies, and a channel must exist
 * before writes or reads. Lifecycle events reach ioHandler, which stops the receive thread and
 * informs the UI callback and socket spy.
 */
package com.ralvivan.speedtestsdk.newComunication.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.transmit.IoHandler;
import com.ralvivan.support.transmit.bluetoothImpl.TransmissionChannelBT;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

public class BTChannel {

	public static final int COMMUNACATION_TIME_OUT = 5000;

	private static ITransmissionChannel transmissionChannelBT;
	private static String TAG = "BTChannel";
	static private IConnectionServerCallback toProtocolCallbackNotify;
	static private BlueToothOperApi.BTStateCallback blueToothStateCallback;
	/**
	 * Last frame read by the receive thread; it is overwritten on every read and reused for the
	 * fixed timeout frame.
	 */
	private static byte[] bufferFullFrame;
	private static BlueChannelReceiveThread mBluChannelReceiveThread;
	private static BlueToothOperApi.SocketStateSpy mSockeetStateSpy;

	/**
	 * Reads frames in a loop and pushes each one to toProtocolCallbackNotify; a timeout of -1
	 * means wait without limit.
	 */
	private static class BlueChannelReceiveThread extends Thread {
		final long timeout;

		BlueChannelReceiveThread(long timeout) {
			this.timeout = timeout;
		}

		/**
		 * Cleared by recycleResource so the loop exits at its next check.
		 */
		boolean threadLiveFlag = true;

		void setThreadLiveFlag(boolean threadLiveFlag) {
			this.threadLiveFlag = threadLiveFlag;
		}

		@Override
		public void run() {
			Log.i(TAG, this.getName() + " 解析线程开启");
			long lastTime = System.currentTimeMillis();
			while (true) {
				// Measures the gap since the previous pass began, not total run time: with 3000, a
				// read that returns after 3500 ms ends the loop at the next check.
				if (-1 != this.timeout) {
					if ((((System.currentTimeMillis() - lastTime) > this.timeout)))
						break;
				}

				// Stops when the shared Utils.rvetheadflaglive flag, the interrupt status or this
				// thread's own flag says so.
				if (!Utils.rvetheadflaglive)
					break;
				else if (this.isInterrupted()) {
					break;
				} else if (!threadLiveFlag)
					break;
				lastTime = System.currentTimeMillis();
				// Reads the static reference once, so disconnectBlueTooth nulling it mid-pass
				// cannot cause a NullPointerException here.
				ITransmissionChannel channel = transmissionChannelBT;
				try {
					if (channel == null)
						throw new IOException("channel closed");
					bufferFullFrame = channel.read(this.timeout);

				} catch (IOException e) {
					e.printStackTrace();
					// Tears down only if this is still the registered thread, so a stale thread
					// cannot stop a newer one.
					synchronized (BTChannel.class) {
						if (mBluChannelReceiveThread == this)
							stopRveThread();
					}
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (bufferFullFrame != null) {
					// Byte index 7 is passed as the command code, the same position writeSync
					// matches replies on.
					toProtocolCallbackNotify.onNotify(bufferFullFrame[0x07],
							bufferFullFrame.length, 0, bufferFullFrame);
				}

			}
			// A gap over a real timeout means the loop ended by timing out, so the thread is
			// unregistered and a fixed 12-byte frame is reported with length 0.
			if ((((System.currentTimeMillis() - lastTime) > this.timeout))
					&& (this.timeout != -1)) {
				// 如果解析线程死于超时
				stopRveThread();
				bufferFullFrame = new byte[] { (byte) 0xdd, (byte) 0x02,
						(byte) 0x01, (byte) 0x03, (byte) 0x00, (byte) 0x00,
						(byte) 0x0c, (byte) 0xe1, (byte) 0x00, (byte) 0x00,
						(byte) 0xee, (byte) 0xff };
				toProtocolCallbackNotify.onNotify(bufferFullFrame[0x07], 0, 0,
						bufferFullFrame);
			}

		}

		@Override
		public void interrupt() {

			super.interrupt();

		}
	}

	// 开启蓝牙设备
	public static boolean turnOnBluetooth(Activity context) throws Exception {
		// Returns true when an enable request was started (request code 2 goes back to the
		// activity), false when Bluetooth is already on; throws if the device has no adapter.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			throw new Exception(
					"the BluetoothAdapter is null, then Bluetooth is not supported");
		}

		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivityForResult(enableBtIntent, 2);
			return true;

		}

		return false;

	}

	// 关闭蓝牙设备
	public static boolean turnOffBluetooth() {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (mBluetoothAdapter != null) {

			// Returns the result of BluetoothAdapter.disable(), or false when there is no adapter.
			return mBluetoothAdapter.disable();

		}
		return false;

	}

	/**
	 * Wraps an already connected socket instead of dialing an address; a connect failure is
	 * reported through mSpy, yet the method returns true whenever it completes.
	 */
	public static boolean createBtSocketChannel(BluetoothSocket mBluetoothSocket, BlueToothOperApi.SocketStateSpy mSpy) {
		mSockeetStateSpy = mSpy;
		transmissionChannelBT = TransmissionChannelBT
				.getInstance(mBluetoothSocket);
		transmissionChannelBT.registerIoHandler(ioHandler);
		try {
			transmissionChannelBT.connect();
		} catch (IOException e) {
			e.printStackTrace();
			mSpy.onSoketException();
		}
		return true;
	}

	private static synchronized boolean createChannel(String address) {

		// A live channel is reused and sessionOpened is replayed so the UI callback still hears of
		// the connection.
		if (transmissionChannelBT != null && transmissionChannelBT.isConnected()) {
			LogUtil.e(TAG, "本就连着，无须再连");
			ioHandler.sessionOpened();

			return true;
		}

		transmissionChannelBT = TransmissionChannelBT.getInstance(address);

		// ioHandler is registered before create and connect so their events are caught; an
		// IOException makes the method return false.
		transmissionChannelBT.registerIoHandler(ioHandler);

		try {
			LogUtil.e(TAG, "BTchannel create------> ");
			transmissionChannelBT.create();
			LogUtil.e(TAG, "BTchannel connect------>start");
			transmissionChannelBT.connect();
			LogUtil.e(TAG, "BTchannel connect------>end");
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "createChannel:IOException------> ");
			e.printStackTrace();
		}
		return false;
	}

	// 蓝牙会话回调
	private static IoHandler ioHandler = new IoHandler() {

		@Override
		public void sessionCreated() {
			LogUtil.d(TAG, "bluetooth create");

		}

		@Override
		public void sessionOpened() {
			LogUtil.d(TAG, "bluetooth Opened");
			if (blueToothStateCallback != null) {
				blueToothStateCallback.onBlueToothConnected();

			}

		}

		@Override
		public void sessionClosed() {
			LogUtil.d(TAG, "bluetooth Closed");
			// Stops the receive thread, then tells both the UI callback and the socket spy.
			stopRveThread();
			if (blueToothStateCallback != null) {
				blueToothStateCallback.onBlueToothDisconnected();

			}
			if (mSockeetStateSpy != null)
				mSockeetStateSpy.onSoketException();
		}

		@Override
		public void sessionIdle() {
			LogUtil.e(TAG, "bluetooth Idle");

		}

		@Override
		public void messageReceived(Object messageForThisIoHandler) {
			LogUtil.d(TAG, "bluetooth Received");

		}

		@Override
		public void messageSent(Object message) {

		}

		@Override
		public void exceptionCaught(Exception cause) {
			LogUtil.e(TAG, "bluetooth err");
			// Stops the receive thread and notifies both listeners; the channel itself is not
			// released here.
			recycleResource();
			if (blueToothStateCallback != null) {
				blueToothStateCallback.onBlueToothDisconnected();
			}
			if (mSockeetStateSpy != null)
				mSockeetStateSpy.onSoketException();

		}

	};

	// 连接蓝牙
	public static void connectBlueTooth(final String address,
			final BlueToothOperApi.BTStateCallback uiCallback) {

		// Runs on a new thread so the blocking create and connect stay off the caller's thread;
		// uiCallback must be non-null and is stored first so ioHandler can report to it.
		new Thread() {

			@Override
			public void run() {
				blueToothStateCallback = uiCallback;
				blueToothStateCallback.onBlueToothConnecting();
				createChannel(address);
			}
		}.start();

	}

	// 断开链接
	public static void disconnectBlueTooth() {
		if (transmissionChannelBT != null) {
			transmissionChannelBT.disconnect();
			// Unregistering and clearing the reference makes a later createChannel build a new
			// channel instead of reusing this one.
			transmissionChannelBT.unregisterIoHandler(ioHandler);
			transmissionChannelBT = null;
		}

	}

	// 设置回调函数
	public static void setFromChannelRevCallBack(
			IConnectionServerCallback callback) {
		toProtocolCallbackNotify = callback;

	}

	public static void writeAndRve(byte[] bufferSend) throws IOException {
		try {
			// Timeout -1 means the receive thread waits without limit, so a TimeoutException is
			// only logged here.
			writeAndRve(bufferSend, -1);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

	}

	public static void writeAndRve(byte[] bufferSend, long timeout)
			throws IOException, TimeoutException {
		// Starts the receive thread if none runs, stops any readAsync listener so frames go only
		// to that thread, then sends.
		startRveThread(timeout);
		stopReadOnly();
		writeOnly(bufferSend);
	}

	// 发完包之后不清接收速压的队列值

	public static void writeAndRveAndRveListNoClear(byte[] bufferSend,
			long timeout) throws IOException, TimeoutException {
		startRveThread(timeout);
		// Uses writeNoClear and leaves any readAsync listener running.
		transmissionChannelBT.writeNoClear(bufferSend);
	}

	public static synchronized byte[] writeSync(byte[] bufferSend, long timeout)
			throws IOException, InterruptedException {
		// Frames need more than 7 bytes because byte 7 is read as the command code.
		if (bufferSend == null || bufferSend.length <= 7)
			throw new InvalidParameterException("InvalidParameterException");

		stopReadOnly();

		byte[] mEcvbuffer = null;

		transmissionChannelBT.write(bufferSend);

		LogUtil.d(TAG, "发出去的指令-->" + BytesTools.hexStringOf(bufferSend));

		// Command code is byte 7, or byte 9 when the frame does not start with 0xdd; a frame
		// starting 0xdd with byte 7 = 0x0c waits for a reply whose byte 7 is 0x0c.
		byte requestCMDCode = bufferSend[7];

		if (bufferSend[0] != (byte) 0xdd)
			requestCMDCode = (bufferSend[9]);

		Log.i(TAG, "当前命令字----->" + BytesTools.hexStringOf(new byte[] { requestCMDCode }));

		long timeutil = System.currentTimeMillis();

		// Drops replies for other commands until one matches or timeout ms have passed since
		// sending; each read is also given the full timeout, so the total wait can exceed it.
		while ((mEcvbuffer == null) || (mEcvbuffer[7] != requestCMDCode)) {
			if ((System.currentTimeMillis() - timeutil) >= timeout)

				break;
			Log.i(TAG, "writeSync: read start");
			mEcvbuffer = transmissionChannelBT.read(timeout);
			Log.i(TAG, "writeSync: read end");

		}

		// No matching reply by the deadline is reported as SocketTimeoutException.
		if ((mEcvbuffer == null) || (mEcvbuffer[7] != requestCMDCode)) {

			throw new SocketTimeoutException();
		}

		LogUtil.d(TAG, "收到的指令-->" + BytesTools.hexStringOf(mEcvbuffer));
		// 回应包
		return mEcvbuffer;

	}

	public static void writeOnly(final byte[] bufferSend) throws IOException {
		transmissionChannelBT.write(bufferSend);

	}

	/**
	 * Delivers frames through the callback without the receive thread; on error it passes the same
	 * fixed 12-byte frame, code 0xe1, that the receive thread sends on timeout.
	 */
	public static void readOnly(long timeout) {
		try {
			transmissionChannelBT.readAsync(timeout, new ITransmissionChannel.FrameReceiver() {

				@Override
				public void onReceive(byte[] frame) {
					BTChannel.toProtocolCallbackNotify.onNotify(frame[0x07],
							frame.length, 0, frame);
				}

				@Override
				public void onErrorReport(Exception e) {
					BTChannel.toProtocolCallbackNotify.onNotify(
							(byte) 0xe1, 0, 0, new byte[] {
									(byte) 0xdd, (byte) 0x02, (byte) 0x01,
									(byte) 0x03, (byte) 0x00, (byte) 0x00,
									(byte) 0x0c, (byte) 0xe1, (byte) 0x00,
									(byte) 0x00, (byte) 0xee, (byte) 0xff });

				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void stopReadOnly() {
		transmissionChannelBT.stopReadAsync();
		LogUtil.d(TAG, "------------------->stopReadOnly");
	}

	/**
	 * Creates a thread only when none is registered and the shared flag is clear; otherwise the
	 * call does nothing and the running thread keeps its original timeout.
	 */
	public synchronized static void startRveThread(long timeout) {
		if (mBluChannelReceiveThread == null) {
			if (!Utils.rvetheadflaglive) {
				mBluChannelReceiveThread = new BlueChannelReceiveThread(timeout);
				Utils.rvetheadflaglive = true;
				mBluChannelReceiveThread.start();
			}
		}
	}

	public static void stopRveThread() {
		recycleResource();

	}

	private static void recycleResource() {
		// Clearing the shared flag first lets startRveThread create a new thread, then the current
		// one is stopped and forgotten.
		Utils.rvetheadflaglive = false;
		if (mBluChannelReceiveThread != null) {
			mBluChannelReceiveThread.setThreadLiveFlag(false);
			mBluChannelReceiveThread.interrupt();
			mBluChannelReceiveThread = null;
			Log.v(TAG, "解析线程关闭");

		}
	}

}
