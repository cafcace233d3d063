/*
 * Defers scanner power-off: notifyPowerDownDelay schedules powerOff after DELAY_BY_MS on one
 * thread, and the cancel call withdraws it. Both methods and the scheduled task run under the
 * facade's lock, and a generation counter makes any superseded task return without powering off.
 */
package com.ralvivan.support.barcode;

import com.ralvivan.support.porting.SystemOper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扫描头延时下电：反初始化后不立即下电，延时内再次初始化时免去上电等待
 */
public final class BarcodeSannerDelayPowerDown {
	static final long DELAY_BY_MS = 10000;

	private BarcodeSannerDelayPowerDown() {
	}

	public static final class BarcodeSannerDelayPowerDownClientFacade {
		private static BarcodeSannerDelayPowerDownClientFacade facade;

		/**
		 * A daemon thread, so a pending power-off never keeps the JVM from exiting.
		 */
		private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "BarcodeSannerDelayPowerDown");
				t.setDaemon(true);
				return t;
			}
		});
		private ScheduledFuture<?> pendingPowerDown;
		private long powerDownGeneration;

		private BarcodeSannerDelayPowerDownClientFacade() {
		}

		public static synchronized BarcodeSannerDelayPowerDownClientFacade getInstance() {
			if (facade == null) {
				facade = new BarcodeSannerDelayPowerDownClientFacade();
			}
			return facade;
		}

		/**
		 * 安排延时下电
		 *
		 * @return true: 已接受，调用者不必下电
		 */
		public synchronized boolean notifyPowerDownDelay() {
			if (pendingPowerDown != null) {
				pendingPowerDown.cancel(false);
			}
			// Each schedule takes a new generation: a call at 0 s schedules generation 1 for 10 s;
			// a call at 4 s makes generation 2 due at 14 s, and if generation 1 had already
			// started it finds 1 ≠ 2 and returns.
			final long generation = ++powerDownGeneration;
			pendingPowerDown = scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					synchronized (BarcodeSannerDelayPowerDownClientFacade.this) {
						if (generation != powerDownGeneration) {
							return;
						}
						SystemOper.getInstance().getBarcodeScannerHandle().powerOff();
						pendingPowerDown = null;
					}
				}
			}, DELAY_BY_MS, TimeUnit.MILLISECONDS);
			return true;
		}

		/**
		 * 取消尚未执行的延时下电，调用者随后上电
		 *
		 * @return 扫描头是否仍在上电状态
		 */
		public synchronized Boolean notifyPowerDownDelayCancel_isPowerOn_notifyPoweredOn() {
			// False when nothing is pending, including after a task powered off and cleared the
			// field; the generation bump makes a task that started but still waits for the lock
			// return, so no power-off follows.
			boolean isPowerOn = pendingPowerDown != null && pendingPowerDown.cancel(false);
			powerDownGeneration++;
			pendingPowerDown = null;
			return isPowerOn;
		}
	}
}
