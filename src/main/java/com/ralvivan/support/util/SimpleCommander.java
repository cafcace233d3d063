/*
 * Drives a serial device with command and response frames. A Transceiver thread reads the port and
 * hands each burst of bytes to dispatch. dispatch appends them to ringBuffer and lets the
 * ResponsePickerAbstract cut out whole frames, and each frame goes to the executor that last
 * registered its response type. Executors join through addExecutor, which binds them to this
 * commander so their send and registerResponseTypes2Dispather work. A picker should be set before
 * init, because bursts that arrive without one are dropped.
 */
package com.ralvivan.support.util;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 串口命令器：执行器发送命令帧；响应拣选器从收到的字节中拣出响应帧，再按响应类型交给登记了该类型的执行器
 *
 * @param <K>  执行器的键
 * @param <RT> 响应类型
 * @param <F>  响应帧
 */
public final class SimpleCommander<K extends Enum<K>, RT extends Enum<RT>, F extends SimpleCommander.FrameOfResponseAbstract<RT>> {
	private final static String TAG = "SimpleCommander";

	private final Transceiver transceiver;
	private final HashMap<K, ExecutorAbstract<RT, F, ?, ?>> executors = new HashMap<K, ExecutorAbstract<RT, F, ?, ?>>();
	/**
	 * 响应类型到最近登记它的执行器
	 */
	private final HashMap<RT, ExecutorAbstract<RT, F, ?, ?>> dispatcher = new HashMap<RT, ExecutorAbstract<RT, F, ?, ?>>();
	/**
	 * 尚未成帧的字节
	 */
	private final List<Byte> ringBuffer = new ArrayList<Byte>();
	private ResponsePickerAbstract<F> responsePicker;

	private SimpleCommander(String path, int bandrate) {
		// 5 ms is both the select wait and the silence that ends a burst.
		this.transceiver = Transceiver.newInstanceBlockBySelect(5, path, bandrate);
	}

	public static <K extends Enum<K>, RT extends Enum<RT>, F extends FrameOfResponseAbstract<RT>> SimpleCommander<K, RT, F> getInstance(
			String path, int bandrate) {
		return new SimpleCommander<K, RT, F>(path, bandrate);
	}

	/**
	 * 打开串口并开始接收
	 */
	public void init() throws IOException {
		// Otherwise leftover bytes from an earlier session would prefix the first new frame.
		synchronized (ringBuffer) {
			ringBuffer.clear();
		}
		// The listener is set before the port opens, because bursts read without a listener are
		// discarded.
		transceiver.setReceivedDataLisener(new Transceiver.ReceivedDataLisener() {
			@Override
			public void onNewDataReceived(byte[] newData) {
				dispatch(newData);
			}
		});
		transceiver.startWork();
	}

	public void uninit() {
		transceiver.stopWork();
	}

	public void addExecutor(K key, ExecutorAbstract<RT, F, ?, ?> executor) {
		// Without this binding, the executor's send and register throw IllegalStateException.
		executor.commander = this;
		synchronized (executors) {
			executors.put(key, executor);
		}
	}

	public ExecutorAbstract<RT, F, ?, ?> getExecutor(K key) {
		synchronized (executors) {
			return executors.get(key);
		}
	}

	public void setResponsePicker(ResponsePickerAbstract<F> responsePicker) {
		this.responsePicker = responsePicker;
	}

	private void register(ExecutorAbstract<RT, F, ?, ?> executor, RT[] responseTypes) {
		synchronized (dispatcher) {
			for (RT responseType : responseTypes) {
				// A type that is registered again moves to the newest executor.
				dispatcher.put(responseType, executor);
			}
		}
	}

	private void dispatch(byte[] newData) {
		// The picker is read once, so a concurrent setResponsePicker cannot switch pickers
		// mid-call; with no picker, the bytes are not even buffered.
		final ResponsePickerAbstract<F> picker = this.responsePicker;
		if (picker == null) {
			return;
		}
		final List<F> picked = new ArrayList<F>();
		synchronized (ringBuffer) {
			for (byte b : newData) {
				ringBuffer.add(b);
			}
			// The picker runs under the ringBuffer lock and must remove the bytes it consumed, or
			// they are picked again on the next burst.
			picker.pick(ringBuffer, picked);
		}
		// Frames are dispatched after the lock is released, on the reading thread, so
		// onNewResponse runs there.
		for (F frame : picked) {
			final ExecutorAbstract<RT, F, ?, ?> executor;
			synchronized (dispatcher) {
				executor = dispatcher.get(frame.getResponseType());
			}
			if (executor != null) {
				executor.onNewResponse(frame);
			} else if (SenterLog.allow()) {
				SenterLog.w(TAG, "no executor for " + frame.getResponseType());
			}
		}
	}

	/**
	 * 执行器：发送命令，接收登记过的响应类型
	 *
	 * @param <RT> 响应类型
	 * @param <MR> 响应帧
	 * @param <P>  执行参数
	 * @param <R>  执行结果
	 */
	public static abstract class ExecutorAbstract<RT extends Enum<RT>, MR extends FrameOfResponseAbstract<RT>, P, R> {
		private final RT[] responseTypes;
		/**
		 * 构造时是否给出了响应类型
		 */
		protected final boolean responseTypeExites;
		private SimpleCommander<?, RT, MR> commander;

		@SafeVarargs
		public ExecutorAbstract(RT... responseTypes) {
			// Copied, so later changes to the caller's array do not alter the registered types;
			// null stays null.
			this.responseTypes = responseTypes == null ? null : responseTypes.clone();
			this.responseTypeExites = responseTypes != null && responseTypes.length > 0;
		}

		/**
		 * 此后收到的这些类型的响应交给本执行器
		 */
		protected final void registerResponseTypes2Dispather() {
			if (responseTypeExites) {
				commander().register(this, responseTypes);
			}
		}

		protected final void send(byte[] frame) throws IOException {
			commander().transceiver.send(frame);
		}

		private SimpleCommander<?, RT, MR> commander() {
			if (commander == null) {
				throw new IllegalStateException("not added to a SimpleCommander");
			}
			return commander;
		}

		/**
		 * Called on the Transceiver's reading thread for each picked frame of a registered type.
		 */
		protected abstract void onNewResponse(MR newResponse);

		public abstract R execute(P para) throws Exception;
	}

	public static abstract class FrameOfResponseAbstract<T> {
		public abstract T getResponseType();
	}

	public static abstract class FrameOfCommandAbstract {
		public abstract byte[] getFrameByBytes();
	}

	/**
	 * 从接收缓冲中拣出完整的响应帧，并从缓冲中移除已处理的字节
	 */
	public static abstract class ResponsePickerAbstract<F> {
		public abstract void pick(List<Byte> bytesOfRingBuffer, List<F> pickedPackages);
	}

	/**
	 * 无参数或无结果的执行器所用的类型
	 */
	public static final class Null {
		private Null() {
		}
	}

	/**
	 * 串口收发器：读线程以select等待数据，数据停顿一个间隔后把这段数据交给监听器
	 */
	public static final class Transceiver {
		private final int intervalByMs;
		private final String path;
		private final int bandrate;
		private volatile ReceivedDataLisener receivedDataLisener;
		private FileDescriptor fd;
		private FileOutputStream outputStream;
		private Thread readingThread;

		private Transceiver(int intervalByMs, String path, int bandrate) {
			this.intervalByMs = intervalByMs;
			this.path = path;
			this.bandrate = bandrate;
		}

		/**
		 * @param intervalByMs 每次select等待的毫秒数，也是一段数据结束的停顿
		 */
		public static Transceiver newInstanceBlockBySelect(int intervalByMs, String path, int bandrate) {
			return new Transceiver(intervalByMs, path, bandrate);
		}

		public void setReceivedDataLisener(ReceivedDataLisener receivedDataLisener) {
			this.receivedDataLisener = receivedDataLisener;
		}

		public synchronized void startWork() throws IOException {
			// A second startWork without stopWork throws; after stopWork the transceiver may start
			// again.
			if (readingThread != null) {
				throw new IllegalStateException();
			}
			final FileDescriptor fd = SerialPort.open(path, bandrate);
			this.fd = fd;
			this.outputStream = new FileOutputStream(fd);
			readingThread = new Thread("Transceiver " + path) {
				@Override
				public void run() {
					receive(fd);
				}
			};
			// A daemon thread does not keep the process alive.
			readingThread.setDaemon(true);
			readingThread.start();
		}

		/**
		 * 停止读线程并关闭串口；未工作时不做任何事
		 */
		public synchronized void stopWork() {
			final Thread t = readingThread;
			if (t == null) {
				return;
			}
			// Cleared first, so startWork can run again once this returns.
			readingThread = null;
			t.interrupt();
			boolean interrupted = false;
			// Joins until the thread is dead, even if this thread is interrupted, so the port is
			// closed only after the reader has stopped using it; the interrupt is restored
			// afterwards.
			while (t.isAlive()) {
				try {
					t.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			SerialPort.close(fd);
			fd = null;
			outputStream = null;
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}

		synchronized void send(byte[] data) throws IOException {
			if (outputStream == null) {
				throw new IOException("not working");
			}
			outputStream.write(data);
		}

		private void receive(FileDescriptor fd) {
			final FileInputStream is = new FileInputStream(fd);
			final ByteArrayOutputStream piece = new ByteArrayOutputStream();
			try {
				while (!Thread.currentThread().isInterrupted()) {
					final FileDescriptor[] ready = SerialPort.selectForReading(intervalByMs, fd);
					// Null means select failed, which ends the thread; an empty array means the
					// wait timed out.
					if (ready == null) {
						if (SenterLog.allow())
							SenterLog.w(TAG, path + " select errno " + SerialPort.NativeFunctions.errno());
						break;
					}
					if (ready.length > 0) {
						// Asks for at least one byte, since a zero-length buffer would read
						// nothing.
						final byte[] buffer = new byte[Math.max(1, is.available())];
						final int length = is.read(buffer);
						if (length < 0) {
							break;
						}
						piece.write(buffer, 0, length);
					} else if (piece.size() > 0) {
						final ReceivedDataLisener lisener = receivedDataLisener;
						if (lisener != null) {
							lisener.onNewDataReceived(piece.toByteArray());
						}
						// Cleared even when there is no listener, so those bytes are dropped;
						// bytes still held when the loop ends are never delivered.
						piece.reset();
					}
				}
			} catch (IOException e) {
				if (SenterLog.allow())
					SenterLog.w(TAG, path + " reading stopped: " + e);
			}
		}

		public interface ReceivedDataLisener {
			void onNewDataReceived(byte[] newData);
		}
	}

	/**
	 * 字节工具，即 {@link com.ralvivan.support.util.BytesTools}
	 */
	public static final class BytesTools extends com.ralvivan.support.util.BytesTools {
		private BytesTools() {
		}
	}
}
