/*
 * Drives the board's power lines for the network card, modem, lights and attached modules by
 * writing on or off into /proc and /sys control files through shell commands posted with
 * CommunicateShell. Each public switch either toggles single pins or applies a Statement row,
 * which writes a whole pin pattern for one Function, and most power-on paths first raise VBAT_EN
 * through subcardPowerOn. Collision checks read the pin levels back, match them against every
 * Statement pattern to find functions that may be running, and look those up in a symmetric
 * compatibility table built from Parallell. The IoT and barcode handles expose per-device power,
 * serial settings and a held flag.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.os.SystemClock;

import com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Final with a protected constructor, so instances can only be created from this package.
 */
final class SystemCtlMSM8625 extends AbstractSystemControl {
	private final static String TAG = "SystemCtlMSM8625";
	/**
	 * Minimum gap, in milliseconds, kept between stopping the network card and starting it again.
	 */
	private static final long WAIT_FOR_OPEN_LAN_MAX_TIME = 2000L;
	/**
	 * Time of the last stopNetcard call, shared by all instances; it is 0 until the first stop, so
	 * the first start never waits.
	 */
	private static long lastCloseLanTime;

	protected SystemCtlMSM8625() {
	}

	@Override
	public void startNetcard() {
		// Example: closed at 10,000 ms and reopened at 10,500 ms gives 500, so the thread sleeps
		// 1,500 ms. A clock moved backwards makes the difference negative and the sleep longer
		// than 2,000 ms.
		long dTime_lastCloseLan_newOpenLan = System.currentTimeMillis() - lastCloseLanTime;
		if (dTime_lastCloseLan_newOpenLan < WAIT_FOR_OPEN_LAN_MAX_TIME) {
			long sleeptime = WAIT_FOR_OPEN_LAN_MAX_TIME - dTime_lastCloseLan_newOpenLan;
			if (SenterLog.allow())
				SenterLog.i(TAG, "现在打开网卡需要休眠ms-->" + sleeptime);
			SystemClock.sleep(sleeptime);
		}
		// Power comes up in this order: Pin129, then VBAT_EN, then the openlan command.
		Pin8625.Pin129.enable(true);

		subcardPowerOn();
		CommunicateShell.postShellComm("start openlan");
	}

	@Override
	public void stopNetcard() {
		Pin8625.Pin129.enable(false);

		CommunicateShell.postShellComm("start closelan");
		// Recorded after both shutdown steps, so the next startNetcard measures its wait from the
		// end of the shutdown.
		lastCloseLanTime = System.currentTimeMillis();
		if (SenterLog.allow())
			SenterLog.i(TAG, "当前关闭网卡关闭时间ms--》" + lastCloseLanTime);
	}

	@Override
	public void modemPowerOn() {
		subcardPowerOn();
		// Applies the Xdsl row: raises UsbDcEn and drives Pin127 and Pin76 low, leaving the other
		// pins untouched.
		Statement.Xdsl.takeEffectOn();
	}

	@Override
	public void modemPowerOff() {
		// Lowers only UsbDcEn, the one pin the Xdsl row raises; VBAT_EN stays on.
		Statement.Xdsl.takeEffectOff();
	}

	@Override
	public boolean isONUPowered() {
		// Both the Onu and Xdsl rows switch UsbDcEn, so one test serves both.
		return isModemPowered();
	}

	@Override
	public boolean isModemPowered() {
		return Pin8625.PinUsbDcEn.isEnabled();
	}

	@Override
	public final void redLightOn() {
		subcardPowerOn();
		// The RedLight row raises only Pin77, the same line the fingerprint handle switches, so
		// turning the red light off also cuts that line.
		Statement.RedLight.takeEffectOn();
	}

	@Override
	public final void redLightOff() {
		Statement.RedLight.takeEffectOff();
	}

	@Override
	public final void lookforOn() {
		subcardPowerOn();
		// The Lookfor row raises only Pin76, a pin the Dmm row also raises.
		Statement.Lookfor.takeEffectOn();
	}

	@Override
	public final void lookforOff() {
		Statement.Lookfor.takeEffectOff();
	}

	@Override
	public void ponPowerOn() {
		subcardPowerOn();
		// The Pon row raises Pin130 and drives Pin7 and Pin127 low; Pin130 is also switched by the
		// far-infrared handle.
		Statement.Pon.takeEffectOn();
	}

	@Override
	public void ponPowerOff() {
		Statement.Pon.takeEffectOff();
	}

	/**
	 * Called before most power-on paths; no power-off path here lowers VBAT_EN except
	 * lfHandle.powerOff.
	 */
	protected void subcardPowerOn() {
		PinOther.VBAT_EN.enable(true);
	}

	@Override
	public void onSystemBootCompleted(Context context) {
		// At boot only VBAT_EN is raised; every function pin keeps its current level.
		subcardPowerOn();
	}

	@Override
	public final void dmmPowerOn() {
		// The Dmm row raises Pin127 and Pin76 and drives Pin7, Pin130 and UsbDcEn low, so starting
		// it cuts modem power; VBAT_EN is not raised first.
		Statement.Dmm.takeEffectOn();
	}

	@Override
	public final void dmmPowerOff() {
		Statement.Dmm.takeEffectOff();
	}

	@Override
	public void fsmPowerOn() {
		// GPIO80 is switched before the Fsm row, which raises Pin7 and UsbDcEn and drives Pin127
		// and Pin130 low; power-off lowers GPIO80 first too.
		PinOther.GPIO80_CTL.enable(true);
		Statement.Fsm.takeEffectOn();
	}

	@Override
	public void fsmPowerOff() {
		PinOther.GPIO80_CTL.enable(false);
		Statement.Fsm.takeEffectOff();
	}

	@Override
	public void onuPowerOn(SystemOper.ONUPinType pinType) {
		// pinType is not consulted; every value applies the Onu row, which raises only UsbDcEn.
		subcardPowerOn();
		Statement.Onu.takeEffectOn();
	}

	@Override
	public void onuPowerOff(SystemOper.ONUPinType pinType) {
		// Lowers UsbDcEn, the pin isModemPowered reads.
		Statement.Onu.takeEffectOff();
	}

	@Override
	public Set<Function> checkCurrentFunctionsCollisionWith(Function function) {
		// checkCollisionWith reads only static state, so any constant would do as receiver; the
		// first one is used.
		return Statement.values()[0].checkCollisionWith(function);
	}

	@Override
	public String ponSerialPortPath() {
		// ttyMSM2 is also the device reported by the UHF, LF and far-infrared handles.
		return Tty.ttyMSM2.path();
	}

	/**
	 * Each row gives a Function and, in constructor column order, a Ps for Pin7, Pin127, Pin130,
	 * Pin76, UsbDcEn, Pin129 and Pin77. Ps.l pins are raised by takeEffectOn and lowered by
	 * takeEffectOff, Ps.o pins are lowered by takeEffectOn, Ps.x pins are written by neither, and
	 * all three feed match when pins are read back.
	 */
	private static enum Statement {
		Fsm(Function.Fsm, Ps.l, Ps.o, Ps.o, Ps.x, Ps.l, Ps.x, Ps.x),
		Dmm(Function.Dmm, Ps.o, Ps.l, Ps.o, Ps.l, Ps.o, Ps.x, Ps.x),
		Pon(Function.Pon, Ps.o, Ps.o, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x),
		Lookfor(Function.Lookfor, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x),
		RedLight(Function.RedLight, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l),
		Xdsl(Function.Xdsl, Ps.x, Ps.o, Ps.x, Ps.o, Ps.l, Ps.x, Ps.x),
		Onu(Function.Onu, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x);

		/**
		 * Column i of each row refers to the function at index i of the order array in
		 * getParallellInfo, which lists the rows in reverse; only 0 and 1 entries are recorded,
		 * any other value is skipped.
		 */
		private enum Parallell {
			P1(Function.Fsm, 8, 8, 8, 8, 8, 8, -1),
			P2(Function.Dmm, 8, 8, 8, 8, 8, -1, 1),
			P3(Function.Pon, 8, 8, 8, 8, -1, 0, 1),
			P4(Function.Lookfor, 8, 8, 8, -1, 1, 0, 1),
			P5(Function.RedLight, 8, 8, -1, 1, 1, 1, 1),
			P6(Function.Xdsl, 8, -1, 1, 0, 1, 0, 0),
			P7(Function.Onu, -1, -1, 1, 1, 1, 1, 0);

			/**
			 * Filled on first use; afterwards each Function maps to the functions it has a
			 * recorded answer for.
			 */
			public static final HashMap<Function, HashMap<Function, Boolean>> info = new HashMap<Function, HashMap<Function, Boolean>>();
			private final Function function;
			private final int[] fs;

			private Parallell(Function f, int... sf) {
				this.function = f;
				this.fs = sf;
			}

			/**
			 * Note:0代表:联合状态不允许开启功能.1代表:联合状态允许开启功能.-1:标识自身表示户
			 */
			public final static synchronized HashMap<Function, HashMap<Function, Boolean>> getParallellInfo() {
				// Onu's entry serves as the built flag: the loop below puts a map for every
				// Function, so later calls skip straight to the return.
				if (info.get(Function.Onu) == null) {
					final Function[] order = new Function[] {
					        Function.Onu, Function.Xdsl, Function.RedLight, Function.Lookfor, Function.Pon, Function.Dmm, Function.Fsm,
					};
					// Every Function gets a map first, so the outer lookup in collisionWith never
					// returns null.
					for (Function functionInit : Function.values()) {
						info.put(functionInit, new HashMap<Function, Boolean>());
					}
					for (final Parallell table : values()) {
						final Function main = table.function;
						final int[] arr = table.fs;
						// Example: row P3 (Pon) holds 8,8,8,8,-1,0,1; index 4 is Pon itself and
						// skipped, index 5 records Pon and Dmm as false, index 6 records Pon and
						// Fsm as true.
						for (int i = 0; i < arr.length; i++) {
							Boolean result = null;
							if (arr[i] == 0) {
								result = false;
							} else if (arr[i] == 1) {
								result = true;
							} else {
								continue;
							}
							if (result != null) {
								// Storing both directions keeps the table symmetric; if two rows
								// name the same pair, the later row's answer wins.
								info.get(main).put(order[i], result);
								info.get(order[i]).put(main, result);
							}
						}
					}
				}
				return info;
			}
		}

		private final Function powerType;
		/**
		 * Keyed by pin, so the constructor's column order and match's parameter order can differ
		 * without mixing pins.
		 */
		private final Map<Pin8625, Ps> pinsStates = new HashMap<Pin8625, Ps>();

		private Statement(Function powerType,
		        Ps Pin7, Ps Pin127, Ps Pin130, Ps Pin76, Ps UsbDc, Ps Pin129, Ps Pin77
		) {
			this.powerType = powerType;

			pinsStates.put(Pin8625.Pin7, Pin7);
			pinsStates.put(Pin8625.Pin76, Pin76);
			pinsStates.put(Pin8625.Pin77, Pin77);
			pinsStates.put(Pin8625.Pin127, Pin127);
			pinsStates.put(Pin8625.Pin129, Pin129);
			pinsStates.put(Pin8625.Pin130, Pin130);
			pinsStates.put(Pin8625.PinUsbDcEn, UsbDc);

			// A Pin8625 constant without a state here fails enum initialisation instead of leaving
			// takeEffectOn a null state.
			if (pinsStates.size() != Pin8625.values().length)
				throw new IllegalArgumentException();
		}

		private boolean match(boolean Pin7, boolean Pin76, boolean Pin77, boolean Pin127, boolean Pin129, boolean Pin130, boolean UsbDcEn) {
			// True only when every pin's Ps accepts its reading.
			return pinsStates.get(Pin8625.Pin7).match(Pin7) && pinsStates.get(Pin8625.Pin76).match(Pin76) && pinsStates.get(Pin8625.Pin77).match(Pin77) && pinsStates.get(Pin8625.Pin127).match(Pin127) && pinsStates.get(Pin8625.Pin129).match(Pin129) && pinsStates.get(Pin8625.Pin130).match(Pin130) && pinsStates.get(Pin8625.PinUsbDcEn).match(UsbDcEn);
		}

		private boolean collisionWith(Statement another) {
			// A null value means no recorded answer and counts as no collision. Example: Dmm
			// against Pon finds false and collides; Dmm against Fsm finds true and does not.
			final Boolean collision = Parallell.getParallellInfo().get(this.powerType).get(another.powerType);
			if (collision == null)
				return false;
			return !collision;
		}

		public Set<Function> checkCollisionWith(Function functionToTest) {
			// Each Statement names a different Function, so this set holds at most one row; a
			// Function with no row leaves it empty and the result empty.
			final HashSet<Statement> statementToTest = new HashSet<Statement>();
			for (Statement statement : values()) {
				if (statement.powerType == functionToTest) {
					statementToTest.add(statement);
				}
			}

			Set<Function> functionsCollision = new HashSet<Function>();

			// Pins are read once; each function whose pattern matches the current levels counts as
			// running, and each one the table marks incompatible with the tested function is
			// reported.
			for (final Statement current : new HashSet<Statement>(getFunctionsMayBeRunning())) {
				for (final Statement testing : statementToTest) {
					if (current.collisionWith(testing)) {
						functionsCollision.add(current.powerType);
					}
				}
			}

			// The same Dmm and Lookfor rule, applied to the reported functions.
			if (functionsCollision.contains(Function.Dmm) && functionsCollision.contains(Function.Lookfor)) {
				functionsCollision.remove(Function.Lookfor);
			}
			return Collections.unmodifiableSet(functionsCollision);
		}

		private final Set<Statement> getFunctionsMayBeRunning(
		        boolean Pin7, boolean Pin76, boolean Pin77, boolean Pin127, boolean Pin129, boolean Pin130, boolean UsbDcEn
		) {
			final Set<Statement> functions = new HashSet<Statement>();
			for (Statement statementTemp : values()) {
				if (statementTemp.match(Pin7, Pin76, Pin77, Pin127, Pin129, Pin130, UsbDcEn)) {
					functions.add(statementTemp);
				}
			}
			// ---过滤Lookfor和Dmm特殊.
			if (functions.contains(Dmm) && functions.contains(Lookfor)) {
				// The Dmm row also raises Pin76, the only pin Lookfor's row fixes, so a Dmm
				// reading can also match Lookfor; Lookfor is dropped then.
				functions.remove(Lookfor);
			}
			return Collections.unmodifiableSet(functions);
		}

		private final Set<Statement> getFunctionsMayBeRunning() {
			// The isEnabled results are unboxed to boolean, so a null from isGpioEnabled throws
			// NullPointerException here.
			return Collections.unmodifiableSet(getFunctionsMayBeRunning(
			        Pin8625.Pin7.isEnabled(), Pin8625.Pin76.isEnabled(), Pin8625.Pin77.isEnabled(), Pin8625.Pin127.isEnabled(), Pin8625.Pin129.isEnabled(), Pin8625.Pin130.isEnabled(), Pin8625.PinUsbDcEn.isEnabled()));
		}

		public void takeEffectOn() {
			// Pins are written one shell command at a time in declaration order: Pin7, Pin76,
			// Pin77, Pin127, Pin129, Pin130, then UsbDcEn.
			for (Pin8625 pinTemp : Pin8625.values()) {
				final Ps ps = pinsStates.get(pinTemp);
				if (ps == Ps.l) {
					pinTemp.enable(true);
				} else if (ps == Ps.o) {
					pinTemp.enable(false);
				}
			}
		}

		public void takeEffectOff() {
			// Only pins the row raised are lowered; pins it drove low stay low and are not
			// restored.
			for (Pin8625 pinTemp : Pin8625.values()) {
				final Ps ps = pinsStates.get(pinTemp);
				if (ps == Ps.l) {
					pinTemp.enable(false);
				}
			}
		}
	}

	/**
	 * Each constant wraps one /proc control file; reads go through isGpioEnabled, writes echo on
	 * or off into the file.
	 */
	private static enum Pin8625 implements AbstractSystemControl.IPin {
		Pin7("/proc/gpio7_ctl"),
		Pin76("/proc/gpio76_ctl"),
		Pin77("/proc/gpio77_ctl"),
		Pin127("/proc/gpio127_ctl"),
		Pin129("/proc/gpio129_ctl"), // 控制网卡电源
		Pin130("/proc/gpio130_ctl"),
		PinUsbDcEn("/proc/usb_dc_en");

		private final String identificationByName;

		private Pin8625(String name) {
			this.identificationByName = name;
		}

		@Override
		public String getFullPathName() {
			return identificationByName;
		}

		@Override
		public Boolean isEnabled() {
			return isGpioEnabled(getFullPathName());
		}

		@Override
		public void enable(boolean enable) {
			if (enable)
				CommunicateShell.postShellComm("echo on > " + getFullPathName());
			else
				CommunicateShell.postShellComm("echo off > " + getFullPathName());
		}
	}

	/**
	 * match never reads these lines, so switching them does not change collision results.
	 */
	private static enum PinOther implements AbstractSystemControl.IPin {
		VBAT_EN("/proc/vbat_en"),
		UART3_3V3_EN("/proc/uart3_3v3_en"),
		GPIO80_CTL("/proc/gpio80_ctl"),
		;

		private final String identificationByName;

		private PinOther(String name) {
			this.identificationByName = name;
		}

		@Override
		public String getFullPathName() {
			return identificationByName;
		}

		@Override
		public Boolean isEnabled() {
			return isGpioEnabled(getFullPathName());
		}

		@Override
		public void enable(boolean enable) {
			if (enable)
				CommunicateShell.postShellComm("echo on > " + getFullPathName());
			else
				CommunicateShell.postShellComm("echo off > " + getFullPathName());
		}
	}

	private static enum Tty {
		ttyMSM0("/dev/ttyMSM0"),
		ttyMSM2("/dev/ttyMSM2"),
		;
		private final String path;

		private Tty(String ttyPath) {
			this.path = ttyPath;
		}

		public String path() {
			return this.path;
		}
	}

	/**
	 * Each handle keeps its own held flag, guarded by that handle's lock.
	 */
	private SystemOper.IotHandles iotHandles = new SystemOper.IotHandles() {
		@Override
		public SystemOper.IotHandles.UhfHandle uhfHandle() {
			return uhfHandle;
		}

		@Override
		public SystemOper.IotHandles.LfHandle lfHandle() {
			return lfHandle;
		}

		@Override
		public SystemOper.IotHandles.FarIrHandle farIrHandle() {
			throw new IllegalStateException();
		}

		@Override
		public SystemOper.IotHandles.FingerPrintHandle fingerPrintHandle() {
			return fingerPrintHandle;
		}

		private final SystemOper.IotHandles.UhfHandle uhfHandle = new SystemOper.IotHandles.UhfHandle() {

			@Override
			public synchronized void powerOn() {
				// UHF power is modem power: VBAT_EN plus the Xdsl row.
				modemPowerOn();
			}

			@Override
			public synchronized void powerOff() {
				if (SenterLog.allow())
					SenterLog.d("SystemCtlMSM8625", "UHF powerOff");
				modemPowerOff();
			}

			@Override
			public String serialportName() {
				return Tty.ttyMSM2.path();
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				// Obtaining never fails: the flag is set and a new empty set returned, even when
				// already held.
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();// 摒弃冲突探测
			}

			@Override
			public synchronized void relinquish() {
				// Clears the flag for any caller; there is no owner check.
				if (isObtainedHere)
					isObtainedHere = false;
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public SystemOper.IotHandles.UhfHandle.UhfBuildConfiguration uhfBuildConfiguration() {
				return uhfBuildConfiguration;
			}

			private boolean isObtainedHere = false;

			private final UhfHandle.UhfBuildConfiguration uhfBuildConfiguration = new UhfBuildConfiguration() {

				@Override
				public void uhfBuildMode(SystemOper.IotHandles.UhfHandle.UhfBuildMode uhfBuildMode) throws IOException {
					throw new UnsupportedOperationException();
				}

				@Override
				public boolean uhfBuildModeRevisable() {
					return false;
				}

				@Override
				public SystemOper.IotHandles.UhfHandle.UhfBuildMode uhfBuildMode() {
					// Fixed; uhfBuildModeRevisable returns false and the setter throws.
					return UhfBuildMode.DefaultAsBuildOut;
				}
			};
		};

		private final SystemOper.IotHandles.LfHandle lfHandle = new SystemOper.IotHandles.LfHandle() {

			@Override
			public String serialportName() {
				return Tty.ttyMSM2.path();
			}

			@Override
			public synchronized void powerOn(LfTransceiverModel lfTransceiverModel) {

				// Locks lfHandle, then uhfHandle, since uhfHandle.powerOn is synchronized on its
				// own instance; the transceiver model is not consulted.
				uhfHandle.powerOn();

				PinOther.VBAT_EN.enable(true);
			}

			@Override
			public synchronized void powerOff() {
				uhfHandle.powerOff();

				// Lowering VBAT_EN also cuts the line subcardPowerOn raises for the network card,
				// lights and other functions.
				PinOther.VBAT_EN.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();// 摒弃冲突探测
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere)
					isObtainedHere = false;
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public SystemOper.IotHandles.LfHandle.LfBuildConfiguration lfBuildConfiguration() {
				return lfBuildConfiguration;
			}

			private boolean isObtainedHere = false;

			private final LfHandle.LfBuildConfiguration lfBuildConfiguration = new LfBuildConfiguration() {

				@Override
				public LfBuildMode lfBuildMode() {
					return LfBuildMode.BuildOut;
				}

				@Override
				public void lfBuildMode(LfBuildMode lfBuildMode) throws IOException {
					throw new UnsupportedOperationException();
				}

				@Override
				public boolean lfBuildModeRevisable() {
					return false;
				}

			};

		};

		private final SystemOper.IotHandles.FarIrHandle farIrHandle = new SystemOper.IotHandles.FarIrHandle() {

			@Override
			public SerialPort.Attribution serialportAttribution() {
				return SerialPort.Attribution.newInstanceOf(Tty.ttyMSM2.path(), 1200, 386, SerialPortImpl.TermiosHelper.CSize.CSize8, SerialPortImpl.TermiosHelper.Parity.Event, SerialPortImpl.TermiosHelper.StopBits.StopBits1);
			}

			@Override
			public synchronized void powerOn() {
				PinOther.VBAT_EN.enable(true);// NOTE:该电能否被关掉?
				PinOther.UART3_3V3_EN.enable(true);
				Pin8625.Pin130.enable(true);
			}

			@Override
			public synchronized void powerOff() {
				// VBAT_EN stays on; Pin130 is part of the Pon row, so this also breaks a running
				// Pon pattern.
				PinOther.UART3_3V3_EN.enable(false);
				Pin8625.Pin130.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();// 摒弃冲突探测
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere)
					isObtainedHere = false;
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			@Override
			public SystemOper.IotHandles.FarIrHandle.FarIrBuildConfiguration farIrBuildConfiguration() {
				return farIrBuildConfiguration;
			}

			private boolean isObtainedHere = false;

			private final FarIrHandle.FarIrBuildConfiguration farIrBuildConfiguration = new FarIrBuildConfiguration() {

				@Override
				public void farIrBuildMode(FarIrBuildMode farIrBuildMode) throws IOException {
					throw new UnsupportedOperationException();
				}

				@Override
				public boolean farIrBuildModeRevisable() {
					return false;
				}

				@Override
				public FarIrBuildMode farIrBuildMode() {
					return FarIrBuildMode.DefaultAsBuildOut;
				}
			};
		};

		private final SystemOper.IotHandles.FingerPrintHandle fingerPrintHandle = new SystemOper.IotHandles.FingerPrintHandle() {

			@Override
			public SerialPort.Attribution serialportAttribution() {
				return SerialPort.Attribution.newInstanceOf(Tty.ttyMSM0.path(), 115200, 258, SerialPortImpl.TermiosHelper.CSize.CSize8, null, SerialPortImpl.TermiosHelper.StopBits.StopBits1);
			}

			@Override
			public synchronized void powerOn() {
				// Pin77 is the same pin the RedLight row raises.
				Pin8625.Pin77.enable(true);
			}

			@Override
			public synchronized void powerOff() {
				Pin8625.Pin77.enable(false);
			}

			@Override
			public synchronized Set<Function> obtainOrCollision() {
				if (!isObtainedHere) {
					isObtainedHere = true;
				}
				return new HashSet<Function>();// 摒弃冲突探测
			}

			@Override
			public synchronized void relinquish() {
				if (isObtainedHere)
					isObtainedHere = false;
			}

			@Override
			public synchronized boolean isObtainedHere() {
				return isObtainedHere;
			}

			private boolean isObtainedHere = false;
		};
	};

	@Override
	public SystemOper.IotHandles getIotHandles() {
		return iotHandles;
	}

	@Override
	public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
		// Only the three listed products get a scanner; any other product gets
		// IllegalStateException.
		switch (SystemOper.getInstance().getProduct()) {
		case ST306B:
		case ST307:
		case ST317:
			return barcodeScannerHandle;
		default:
			throw new IllegalStateException();
		}
	}

	SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {

		@Override
		public void powerOn() {
			// Power and trigger are separate sysfs files: powerOn enables the scanner, trigOn
			// starts a scan.
			CommunicateShell.postShellComm("echo on > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public void powerOff() {
			CommunicateShell.postShellComm("echo off > /sys/devices/platform/scan_se955/power_status");
		}

		@Override
		public void trigOn() {
			CommunicateShell.postShellComm("echo on > /sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public void trigOff() {
			CommunicateShell.postShellComm("echo off >/sys/devices/platform/scan_se955/start_scan");
		}

		@Override
		public Set<Function> obtainOrCollision() {
			// Unlike the IoT handles, these methods are not synchronized; obtaining always
			// succeeds with an empty set.
			isHolding = true;
			return new HashSet<SystemOper.Function>();
		}

		@Override
		public boolean isObtainedHere() {
			return isHolding;
		}

		@Override
		public void relinquish() {
			isHolding = false;
		}

		@Override
		public BarcodeBuildConfiguration barcodeBuildConfiguration() {
			return barcodeBuildConfiguration;
		}

		private boolean isHolding = false;

		@Override
		public int serialportBandrate() {
			return 9600;
		}

		@Override
		public String serialportName() {
			// Fixed port and 9600 rate, independent of the Tty table.
			return "/dev/ttyHS1";
		}

		BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {
			@Override
			public BarcodeModel barcodeModel() {
				// Trigger mode is fixed and cannot be changed; refresh does nothing.
				return BarcodeModel.TriggedByPin;
			}

			@Override
			public void barcodeModel(BarcodeModel barcodeModel) throws IOException {
				throw new UnsupportedOperationException();
			}

			@Override
			public boolean barcodeModelRevisable() {
				return false;
			}

			@Override
			public void refresh() {
			}
		};
	};

}
