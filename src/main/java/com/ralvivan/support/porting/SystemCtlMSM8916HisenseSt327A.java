/*
 * Drives power switching of the board's peripherals: each public on/off call maps to a
 * FunctionPowerStatement entry, which claims a per-function mutex and then writes that entry's pin
 * levels to sysfs GPIO nodes through BusyBox.echo. Before a claim, a collision table built in
 * Parallell is checked against every function whose mutex is locked, and a function that conflicts
 * with one of them is refused. Claims and collision checks run under CheckLocker, which pairs a
 * fair in-process lock with a lock on a shared file so separate processes take turns. Ethernet,
 * DHCP and PPPoE work is sent to a local socket service as OperateBean requests, and the barcode
 * scanner is driven through its own sysfs nodes.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.BarcodeScannerHandle;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.porting.SystemOper.ONUPinType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropOper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class SystemCtlMSM8916HisenseSt327A extends AbstractSystemControl {
	private final static String TAG = SystemCtlMSM8916HisenseSt327A.class.getName();
	/**
	 * Single shared instance; every FunctionPowerStatement lock goes through it, and only a
	 * thread's outermost lock() takes the file lock.
	 */
	private final static CheckLocker checkLocker = new CheckLocker();

	@Override
	public BarcodeScannerHandle getBarcodeScannerHandle() {
		return barcodeScannerHandle;
	}

	@Override
	public Set<Function> checkCurrentFunctionsCollisionWith(Function function) {
		// Collects the Functions of colliding entries that are currently held; each entry has a
		// distinct Function, so at most one entry matches, and the set is empty when that entry is
		// already held here or nothing colliding is held.
		HashSet<Function> hashSet = new HashSet<Function>();
		for (FunctionPowerStatement functionPowerStatementTmp : FunctionPowerStatement.values()) {
			if (functionPowerStatementTmp.statementedFunction == function) {
				Set<FunctionPowerStatement> functionPowerStatementSet = FunctionPowerStatement.checkCollisionWith(functionPowerStatementTmp);
				for (FunctionPowerStatement functionPowerStatement : functionPowerStatementSet) {
					hashSet.add(functionPowerStatement.statementedFunction);
				}
			}
		}
		return Collections.unmodifiableSet(hashSet);
	}

	@Override
	public void dmmPowerOn() {
		// takeEffectOn throws IllegalStateException when a colliding function is held or the mutex
		// cannot be taken, and the same holds for every power-on method below that goes through an
		// entry.
		FunctionPowerStatement.Dmm.takeEffectOn();
	}

	@Override
	public void dmmPowerOff() {
		FunctionPowerStatement.Dmm.takeEffectOff();
	}

	@Override
	public void fsmPowerOn() {
		FunctionPowerStatement.Fsm.takeEffectOn();
	}

	@Override
	public void fsmPowerOff() {
		FunctionPowerStatement.Fsm.takeEffectOff();
	}

	@Override
	public boolean isONUPowered() {

		// Answers from the two ONU entries' mutex state, not by reading GPIO levels.
		return FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained();
	}

	@Override
	public boolean isModemPowered() {
		return FunctionPowerStatement.Xdsl.isObtained();
	}

	@Override
	public void lookforOn() {
		FunctionPowerStatement.Lookfor.takeEffectOn();
	}

	@Override
	public void lookforOff() {
		FunctionPowerStatement.Lookfor.takeEffectOff();

	}

	@Override
	public void modemPowerOn() {
		FunctionPowerStatement.Xdsl.takeEffectOn();
	}

	@Override
	public void modemPowerOff() {
		FunctionPowerStatement.Xdsl.takeEffectOff();

	}

	@Override
	public void onuPowerOn(ONUPinType onuPinType) {
		// ONU3Pin and ONU2Pin use separate entries with different pin tables; any other pin type
		// is ignored.
		switch (onuPinType) {
		case ONU3Pin:
			FunctionPowerStatement.Onu.takeEffectOn();
			break;
		case ONU2Pin:
			FunctionPowerStatement.Onu2Pin.takeEffectOn();
			break;
		default:
			break;
		}

	}

	@Override
	public void onuPowerOff(ONUPinType onuPinType) {
		switch (onuPinType) {
		case ONU3Pin:
			FunctionPowerStatement.Onu.takeEffectOff();
			break;
		case ONU2Pin:
			FunctionPowerStatement.Onu2Pin.takeEffectOff();
			break;
		default:
			break;
		}

	}

	@Override
	public void routerPowerOn() {
		FunctionPowerStatement.Route.takeEffectOn();
	}

	@Override
	public void routerPowerOff() {
		FunctionPowerStatement.Route.takeEffectOff();
	}

	@Override
	public void gpioCpu2On() {

		// Writes the node directly, outside FunctionPowerStatement, so no mutex is claimed and no
		// collision is checked; this node is XT_GPIO_CPU2, which several entries also drive.
		BusyBox.echo("1", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void gpioCpu2Off() {
		BusyBox.echo("0", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void ponPowerOn() {
		FunctionPowerStatement.Pon.takeEffectOn();
	}

	@Override
	public void ponPowerOff() {
		FunctionPowerStatement.Pon.takeEffectOff();
	}

	@Override
	public void redLightOn() {
		FunctionPowerStatement.RedLight.takeEffectOn();
	}

	@Override
	public void redLightOff() {
		FunctionPowerStatement.RedLight.takeEffectOff();
	}

	@Override
	public void cableTesterOn() {
		FunctionPowerStatement.CableTester.takeEffectOn();
	}

	@Override
	public void cableTesterOff() {
		FunctionPowerStatement.CableTester.takeEffectOff();
	}

	@Override
	public String cableTesterSerialPortPath() {
		// The cable tester shares the PON serial port.
		return ponSerialPortPath();
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyHSL0";
	}

	@Override
	public void telePhoneOn0() {
		// Telephone is the only entry whose takeEffectOn claims the mutex but writes no pins;
		// power-up is split so this step drives only XT_GPIO_CPU2 and telePhoneOn1 drives the
		// rest.
		FunctionPowerStatement.TelePhone.takeEffectOn();
		FunctionPowerStatement.TelePhone.startPhone0();
	}

	@Override
	public void telePhoneOn1() {

		// Takes no lock and claims nothing itself; it applies TelePhone's levels to every pin
		// except XT_GPIO_CPU2, on the claim made by telePhoneOn0.
		FunctionPowerStatement.TelePhone.startPhone1();
	}

	@Override
	public String telephoneSerialPortPath() {
		// Also returned by the barcode handle's serialportName.
		return "/dev/ttyHSL1";
	}

	@Override
	public void telePhoneOff() {
		FunctionPowerStatement.TelePhone.takeEffectOff();
	}

	@Override
	public void startNetcard() {
		// The boolean result of the ethernet request is dropped.
		enableEthernet();
	}

	@Override
	public void stopNetcard() {
		disableEthernet();
	}

	@Override
	public void onSystemBootCompleted(Context context) {

		// Forces the persist.ethdhcp.enabled property to 0 at boot, through a shell setprop,
		// whenever it holds anything else.
		String tmpSysVal = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled").trim();
		if (!"0".equals(tmpSysVal))
			CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");

	}

	@Override
	public boolean openGPS(Context context) {
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages get the broadcast;
		// sendBroadcast does not wait for receivers, so the return value is the GPS provider state
		// at the moment of the check.
		Intent intent = new Intent("senter.system.action.OPEN_GPS");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		return isGPSOpened(context);
	}

	@Override
	public boolean closeGPS(Context context) {
		Intent intent = new Intent("senter.system.action.CLOSE_GPS");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		return !isGPSOpened(context);
	}

	@Override
	public boolean isGPSOpened(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void startDHCP() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "startDHCP in");
		// DHCP is stopped before it is started, and both request results are ignored.
		stopAllDhcpProcess();
		startDhcpProcess();
	}

	@Override
	public void dropDHCP() {
		stopAllDhcpProcess();
	}

	@Override
	public void startPPPoEDial() {
	}

	@Override
	public String[] getPppoeUserNameAndPassword() {
		// Expects a first line of the form 'user NAME password PASS'; for example 'User
		// u1\tPassword p1' collapses to 'User u1 Password p1', splits into four tokens and yields
		// {u1, p1}. Any failure returns null rather than this array.
		String[] result = { "", "" };
		List<String> shellResult = CommunicateShell.postShellComm("cat /data/aimInfo");
		// Drops leading lines that echo the command itself before looking at the output.
		while (shellResult.size() > 0 && shellResult.get(0).contains("cat /data/aimInfo")) {
			shellResult.remove(0);
		}
		if (shellResult.size() == 0
				|| (shellResult.get(0) == null || !shellResult.get(0).toUpperCase().contains("user".toUpperCase())))
			return null;
		String[] resultStrings = shellResult.get(0).replaceAll("\\s+", " ").split(" ");
		// Anything but exactly four tokens is rejected, so a name or password with spaces, or a
		// line with leading whitespace (which yields an empty first token), returns null; the
		// first and third tokens must be 'user' and 'password' in any case.
		if (resultStrings.length != 4)
			return null;
		if (!resultStrings[0].toLowerCase().equals("user".toLowerCase())
				|| !resultStrings[2].toLowerCase().equals("password".toLowerCase()))
			return null;
		result[0] = resultStrings[1];
		result[1] = resultStrings[3];
		return result;
	}

	@Override
	public void stopPPPoEDial() {
		stopPPPoE();
	}

	@Override
	public int checkPPPoEState() {
		return super.checkPPPoEState();
	}

	private boolean enableEthernet() {

		try {
			OperateBean enableEthernet = new OperateBean();
			enableEthernet.setType(OperationType.enableEthernet);

			// Returns false when the request throws IOException; other exceptions propagate. This
			// request passes 20000 as its last argument, while the DHCP and stop requests pass
			// 10000.
			return LocalSocketClient.sendRequest(enableEthernet, OperateResultBean.class, 1000 * 20).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean disableEthernet() {
		OperateBean disableEthernet = new OperateBean();

		try {
			disableEthernet.setType(OperationType.disableEthernet);
			return LocalSocketClient.sendRequest(disableEthernet, OperateResultBean.class, 1000 * 10).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean startDhcpProcess() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean enableEthernet = new OperateBean();
			enableEthernet.setType(OperationType.startDHCP);
			return LocalSocketClient.sendRequest(enableEthernet, OperateResultBean.class, 1000 * 10).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean stopAllDhcpProcess() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean enableEthernet = new OperateBean();
			enableEthernet.setType(OperationType.stopDHCP);
			return LocalSocketClient.sendRequest(enableEthernet, OperateResultBean.class, 1000 * 10).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int startPPPoEDial(String username, String password) {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "startPPPoE in");

		try {
			OperateBean enableEthernet = new OperateBean();
			enableEthernet.setType(OperationType.startPPPoE);
			enableEthernet.setInnerPpPoEAccount(new InnerPPPoEAccount(username, password));
			// Returns the service's message code, and -239 only when the request throws
			// IOException; its last argument, 100000, is the largest of the requests in this
			// class.
			return LocalSocketClient.sendRequest(enableEthernet, OperateResultBean.class, 1000 * 100).getMsgCode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return -239;
	}

	private boolean stopPPPoE() {
		SenterLog.v("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
		try {
			OperateBean enableEthernet = new OperateBean();
			enableEthernet.setType(OperationType.stopPPPoE);
			return LocalSocketClient.sendRequest(enableEthernet, OperateResultBean.class, 1000 * 10).isOk();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Thirteen sysfs GPIO nodes under one device directory; writing 1 or 0 to a node's full path
	 * sets it, and the /d/gpio listing is read back to report its level.
	 */
	private enum Pin8916 implements IPin {
		XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
		XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
		XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
		XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
		XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
		XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
		XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
		XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),
		XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
		XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
		XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"),
		XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),
		XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");
		private final String identificationByName;
		private final String gpioNodeName;

		private Pin8916(String prePath, String gpioNodeName) {
			this.identificationByName = prePath + gpioNodeName;
			this.gpioNodeName = gpioNodeName;
		}

		@Override
		public synchronized String getFullPathName() {
			return identificationByName;
		}

		/**
		 * Needs update() within the last 3000 ms of elapsedRealtime, otherwise throws
		 * IllegalStateException; a pin counts as enabled when any cached line contains its node
		 * name and ends in 'hi', and every other case reports it low.
		 */
		static boolean isGpioEnabled(String gpioNodeName) {
			if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
				throw new IllegalStateException("please update gpio status info first");
			}
			boolean isEnable = false;
			for (int i = 0; i < gpioStatusInfo.size(); i++) {
				String tmpString = gpioStatusInfo.get(i);
				if (!TextUtils.isEmpty(tmpString) && tmpString.contains(gpioNodeName) && tmpString.endsWith("hi")) {
					SenterLog.w("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
					isEnable = true;
					break;
				}
			}
			if (!isEnable) {
				SenterLog.w("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
			}

			return isEnable;
		}

		/**
		 * Cache of /d/gpio lines shared by all pins and refilled by update();
		 * gpioStatusInfoUpdateTime is the elapsedRealtime stamp of the last refill.
		 */
		static final List<String> gpioStatusInfo = new ArrayList<String>();
		static long gpioStatusInfoUpdateTime;

		/**
		 * Keeps only lines naming an xt_ node or containing 'scan' and containing 'lo' or 'hi',
		 * trimmed so that the endsWith('hi') test in isGpioEnabled sees the line's real end.
		 */
		private synchronized static void update() {
			gpioStatusInfo.clear();
			String gpioStatusString = BusyBox.cat("/d/gpio");
			for (String tmpLine : gpioStatusString.split(System.getProperty("line.separator", "\r\n"))) {
				if (!TextUtils.isEmpty(tmpLine)
						&& (tmpLine.contains("(xt_") || tmpLine.contains("scan"))
						&& (tmpLine.contains("lo") || tmpLine.contains("hi"))) {
					gpioStatusInfo.add(tmpLine.trim());
				}
			}
			gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
		}

		@Override
		public synchronized Boolean isEnabled() {
			// Refreshing first makes the 3000 ms freshness check in isGpioEnabled pass.
			update();
			return isGpioEnabled(gpioNodeName);
		}

		@Override
		public synchronized void enable(boolean enable) {

			// XT_VBAT_OUT_EN is never written low here: enable(false) on it does nothing, so
			// switching a function off leaves that node as it was, while enable(true) still writes
			// 1.
			if ((this == XT_VBAT_OUT_EN) && !enable) {} else {
				BusyBox.echo(enable ? "1" : "0", getFullPathName());
			}
		}
	}

	/**
	 * One entry per switchable function: its pin table says, per Pin8916, whether the function
	 * needs the pin high (l), low (o) or leaves it alone (x), and its protectionMutex records who
	 * holds the function.
	 */
	private enum FunctionPowerStatement {
		/**
		 * Columns follow the constructor's parameter order, not Pin8916's declaration order: for
		 * Pon the seventh and eighth values set XT_GPIO_CPU1 and XT_VBAT_OUT_EN to l, and every
		 * other pin is x.
		 */
		Pon(Function.Pon, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,
				"Pon"),
		CableTester(Function.CableTester, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x,
				Ps.x, Ps.x, Ps.x, "CableTester"),
		RedLight(Function.RedLight, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x,
				Ps.x, "RedLight"),
		Lookfor(Function.Lookfor, Ps.o, Ps.l, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x,
				Ps.x, "Lookfor"),
		Xdsl(Function.Xdsl, Ps.l, Ps.o, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.o, Ps.x, Ps.o, Ps.x, Ps.x,
				"Xdsl"),
		Onu(Function.Onu, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x,
				"Onu"),
		/**
		 * Onu2Pin has no Parallell row and is absent from targetStatementOrder, so its collision
		 * map is empty, obtain never refuses it for a collision, and no other entry lists it as
		 * one.
		 */
		Onu2Pin(Function.Onu2Pin, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x,
				Ps.x, "Onu2Pin"),
		/**
		 * Barcode leaves every pin untouched; its entry only serves ownership and collisions.
		 */
		Barcode(Function.Barcode, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,
				Ps.x, "Barcode"),
		TelePhone(Function.Telephone, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x,
				Ps.x, "Telephone"),
		Dmm(Function.Dmm, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x,
				"Dmm"),
		Fsm(Function.Fsm, Ps.l, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x,
				"Fsm"),
		Route(Function.Route, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x,
				Ps.x, "Route"),

		;
		// 当前功能配置
		private final Map<Pin8916, IPin.Ps> pinsStates = new HashMap<Pin8916, IPin.Ps>();
		/**
		 * Function reported to callers for this entry; each entry has a different one.
		 */
		private final Function statementedFunction;
		/**
		 * Named 'FunctionPowerStatementFlag.' plus the entry's label; obtain, relinquish and the
		 * isObtained checks all go through it.
		 */
		private final MockMutexByLsc protectionMutex;

		private FunctionPowerStatement(Function function, Ps pinXT_ID_GPIO2, Ps pinXT_ADSL_EN, Ps pinXT_OUT_5V_EN,
				Ps pinXT_TRACKER_EN, Ps pinXT_GPIO_CPU2, Ps pinXT_GPIO_REDLIGHT, Ps pinXT_GPIO_CPU1,
				Ps pinXT_VBAT_OUT_EN, Ps pinXT_DSL_VBAT_EN, Ps pinXT_GPIO_SWITCH, Ps pinXT_TRACKER_POWER_EN,
				Ps pinXT_ID_5V_EN, Ps pinXT_ID_GPIO1, String mockIdentification) {
			this.statementedFunction = function;
			this.pinsStates.put(Pin8916.XT_ID_GPIO2, pinXT_ID_GPIO2);
			this.pinsStates.put(Pin8916.XT_ADSL_EN, pinXT_ADSL_EN);
			this.pinsStates.put(Pin8916.XT_OUT_5V_EN, pinXT_OUT_5V_EN);
			this.pinsStates.put(Pin8916.XT_TRACKER_EN, pinXT_TRACKER_EN);
			this.pinsStates.put(Pin8916.XT_GPIO_CPU2, pinXT_GPIO_CPU2);
			this.pinsStates.put(Pin8916.XT_GPIO_REDLIGHT, pinXT_GPIO_REDLIGHT);
			this.pinsStates.put(Pin8916.XT_GPIO_CPU1, pinXT_GPIO_CPU1);
			this.pinsStates.put(Pin8916.XT_VBAT_OUT_EN, pinXT_VBAT_OUT_EN);
			this.pinsStates.put(Pin8916.XT_DSL_VBAT_EN, pinXT_DSL_VBAT_EN);
			this.pinsStates.put(Pin8916.XT_GPIO_SWITCH, pinXT_GPIO_SWITCH);
			this.pinsStates.put(Pin8916.XT_TRACKER_POWER_EN, pinXT_TRACKER_POWER_EN);
			this.pinsStates.put(Pin8916.XT_ID_5V_EN, pinXT_ID_5V_EN);
			this.pinsStates.put(Pin8916.XT_ID_GPIO1, pinXT_ID_GPIO1);
			this.protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + mockIdentification);
			// Thirteen distinct keys are put, so this holds as long as the constructor covers
			// every Pin8916 constant.
			if (this.pinsStates.size() != Pin8916.values().length)
				throw new IllegalArgumentException();
		}

		/**
		 * Declares which function pairs may run together; the static block turns the flags into a
		 * map where the value stored under isColision is false for flag 0 (collides) and true for
		 * flag 1 (parallel).
		 */
		private enum Parallell {

			/**
			 * Flag i refers to targetStatementOrder[i]: Xdsl's only declared flag is the last one,
			 * so Xdsl collides with itself, and an Xdsl mutex locked elsewhere is reported as a
			 * collision.
			 */
			P1(Xdsl, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0),
			P2(Lookfor, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0),
			P3(Dmm, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0),
			P4(TelePhone, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0),
			P5(RedLight, -1, -1, -1, -1, -1, -1, 0, 1, 1, 1, 1),
			P6(Pon, -1, -1, -1, -1, -1, 0, 1, 1, 1, 1, 1),
			P7(CableTester, -1, -1, -1, -1, 0, 0, 1, 1, 1, 1, 1),
			P8(Onu, -1, -1, -1, 0, 1, 1, 1, 1, 1, 1, 0),
			P9(Barcode, -1, -1, -1, 1, 0, 0, 1, 0, 0, 1, 1),
			P10(Fsm, -1, -1, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			/**
			 * Route: the 0 at index 1 means Route collides with Fsm, and the 1 at index 4 means it
			 * may run alongside CableTester.
			 */
			P11(Route, -1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			;
			private final FunctionPowerStatement functionPowerStatement;
			/**
			 * per entry of targetStatementOrder: 0 collides, 1 may run in parallel, -1 not declared here
			 */
			private final int[] collisionFlags;
			/**
			 * Eleven entries, matching the eleven flags of each row.
			 */
			private final static FunctionPowerStatement[] targetStatementOrder = { Route, Fsm, Barcode, Onu, CableTester,
					Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl };
			private static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

			private Parallell(FunctionPowerStatement ps, int... collisionFlags) {
				this.functionPowerStatement = ps;
				this.collisionFlags = collisionFlags;
			}

			static {
				// 构建冲突矩阵，保存到info
				Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> tmpInfo = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();

				// Every entry, Onu2Pin included, starts with an empty map so lookups in
				// checkCollisionWith never return null.
				for (FunctionPowerStatement ps : FunctionPowerStatement.values()) {
					tmpInfo.put(ps, new HashMap<FunctionPowerStatement, Boolean>());
				}

				for (Parallell tmpParell : Parallell.values()) {
					FunctionPowerStatement tmpPs = tmpParell.functionPowerStatement;
					int[] tmpColisionFlags = tmpParell.collisionFlags;
					for (int i = 0; i < tmpColisionFlags.length; i++) {
						Boolean isColision = null;
						switch (tmpColisionFlags[i]) {
						case 0:
							isColision = false;
							break;
						case 1:
							isColision = true;
							break;
						case -1:
							// -1 skips the pair and leaves no value for it from this row.
							continue;
						default:
							throw new IllegalArgumentException();
						}
						// Both directions are written, so the table is symmetric.
						tmpInfo.get(tmpPs).put(targetStatementOrder[i], isColision);
						tmpInfo.get(targetStatementOrder[i]).put(tmpPs, isColision);
					}
				}
				// 禁止修改info
				for (FunctionPowerStatement ps : FunctionPowerStatement.values()) {
					// Wrapped read-only at both levels before publishing.
					tmpInfo.put(ps, Collections.unmodifiableMap(tmpInfo.get(ps)));
				}

				info = Collections.unmodifiableMap(tmpInfo);
			}

			public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getParallellInfo() {
				return info;
			}
		}

		/**
		 * Returns the colliding entries whose isObtained() is true, or an empty set when the
		 * argument is already held here; for example, Lookfor while Xdsl is held gives {Xdsl},
		 * since the Lookfor row has 0 for Xdsl.
		 */
		public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement functionPowerStatement) {
			Set<FunctionPowerStatement> runningSet = new HashSet<FunctionPowerStatement>();
			try {
				checkLocker.lock();
				if (functionPowerStatement.isObtainedHere()) {
					return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
				}
				Map<FunctionPowerStatement, Boolean> map0 = new HashMap<FunctionPowerStatement, Boolean>();
				map0.putAll(Parallell.getParallellInfo().get(functionPowerStatement));
				for (FunctionPowerStatement ps : map0.keySet()) {
					// Only false values, meaning a collision, count.
					if ((map0.get(ps) != null && !map0.get(ps)) && (ps != functionPowerStatement || !ps.isObtainedHere())) {
						if (ps.isObtained()) {
							runningSet.add(ps);
						}
					}
				}
			} finally {
				checkLocker.release();
			}
			return Collections.unmodifiableSet(runningSet);

		}

		/**
		 * Every entry whose isObtained() is true, this one included.
		 */
		private static Set<FunctionPowerStatement> getPowerStatementRunning() {
			Set<FunctionPowerStatement> runningSet = new HashSet<FunctionPowerStatement>();
			for (FunctionPowerStatement ps : FunctionPowerStatement.values()) {
				if (ps.isObtained()) {
					runningSet.add(ps);
				}
			}
			return Collections.unmodifiableSet(runningSet);
		}

		/**
		 * Claims the function if it is not yet held here, throwing IllegalStateException when
		 * obtain() fails, then writes 1 for l, 0 for o and nothing for x; for example, Xdsl writes
		 * 1 to XT_OUT_5V_EN, XT_ID_GPIO2 and XT_VBAT_OUT_EN and 0 to XT_ADSL_EN, XT_TRACKER_EN,
		 * XT_GPIO_CPU2, XT_DSL_VBAT_EN and XT_TRACKER_POWER_EN. Telephone skips the writes.
		 */
		public synchronized void takeEffectOn() {
			try {
				checkLocker.lock();
				SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
				if (!isObtainedHere() && !obtain()) {
					throw new IllegalStateException();
				}

				if (Function.Telephone != this.statementedFunction) {

					for (Pin8916 pin : Pin8916.values()) {
						Ps tmp = pinsStates.get(pin);

						if (tmp == Ps.l) {
							pin.enable(true);
						} else if (tmp == Ps.o) {
							pin.enable(false);
						}
					}
				}
			} finally {
				checkLocker.release();
			}

		}

		public synchronized void takeEffectOff() {
			try {
				checkLocker.lock();
				SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
				// Pins go off before relinquish because takeEffectOffTemporary returns early
				// unless the function is still held here.
				takeEffectOffTemporary();
				relinquish();
			} finally {
				checkLocker.release();
			}

		}

		/**
		 * switches off the pins no other running function needs, without relinquishing this function
		 */
		public synchronized void takeEffectOffTemporary() {
			try {
				checkLocker.lock();
				if (!isObtainedHere()) {
					// Not holding the function is reported only as a printed stack trace; nothing
					// is thrown and no pin changes.
					new IllegalStateException("function is not obtained here").printStackTrace();

					return;
				}
				// A pin this entry drives high is written 0 only if no other running entry also
				// drives it high; for example, turning Pon off while RedLight runs writes 0 to
				// XT_GPIO_CPU1 but keeps XT_VBAT_OUT_EN, which RedLight needs. Pins this entry
				// drove low are not restored.
				Set<FunctionPowerStatement> runningSet = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
				runningSet.remove(this);
				for (Pin8916 pin : Pin8916.values()) {
					if (pinsStates.get(pin) == Ps.l) {
						boolean tmp = false;
						for (FunctionPowerStatement ps : runningSet) {
							if (ps.pinsStates.get(pin) == Ps.l) {
								tmp = true;
								break;
							}
						}
						if (!tmp) {
							pin.enable(false);
						}
					}
				}
			} finally {
				checkLocker.release();
			}

		}

		/**
		 * Returns false on any collision, true without relocking when the mutex is already locked
		 * here, and otherwise the result of relock(); the collision check and the claim share one
		 * checkLocker hold, so no other caller going through checkLocker can claim in between.
		 */
		public synchronized boolean obtain() {
			try {
				checkLocker.lock();

				Set<FunctionPowerStatement> collition = checkCollisionWith(this);
				if (collition.size() > 0) {
					StringBuilder sBuilder = new StringBuilder();
					for (FunctionPowerStatement ps : collition) {
						sBuilder.append(" ");
						sBuilder.append(ps.name());
					}
					SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sBuilder);

					return false;
				}
				// 重复获取
				if (protectionMutex.isLockedHere()) {

					SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
					return true;
				} else {
					SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
				}
				boolean succ = protectionMutex.relock();
				SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + succ);
				return succ;
			} finally {
				checkLocker.release();
			}
		}

		public synchronized boolean isObtainedByOther() {
			try {
				checkLocker.lock();
				return protectionMutex.isLockedByOther();
			} finally {
				checkLocker.release();
			}
		}

		/**
		 * Takes only checkLocker, not the entry's monitor.
		 */
		public boolean isObtained() {
			try {
				checkLocker.lock();
				return protectionMutex.isLocked();
			} finally {
				checkLocker.release();
			}
		}

		public boolean isObtainedHere() {
			try {
				checkLocker.lock();
				return protectionMutex.isLockedHere();
			} finally {
				checkLocker.release();
			}
		}

		/**
		 * Unlocks only when the mutex is locked here, and otherwise does nothing.
		 */
		public synchronized void relinquish() {
			try {
				checkLocker.lock();
				if (protectionMutex.isLockedHere()) {
					protectionMutex.unLock();
				}
			} finally {
				checkLocker.release();
			}

		}

		/**
		 * Applies this entry's level to Pin8916 ordinal 5 only, which is XT_GPIO_CPU2; for
		 * TelePhone that writes 1.
		 */
		private void startPhone0() {
			for (int i = 0; i < Pin8916.values().length; i++) {
				if (i == 5) {
					Pin8916 pin = Pin8916.values()[i];
					Ps tmp = pinsStates.get(pin);
					if (tmp == Ps.l) {
						pin.enable(true);
					} else if (tmp == Ps.o) {
						pin.enable(false);
					}
					break;
				}
			}
		}

		/**
		 * Applies the levels of every pin except ordinal 5; for TelePhone this writes 1 to
		 * XT_OUT_5V_EN, XT_ADSL_EN, XT_TRACKER_EN and XT_VBAT_OUT_EN, and 0 to XT_ID_GPIO2 and
		 * XT_TRACKER_POWER_EN.
		 */
		private void startPhone1() {

			for (int i = 0; i < Pin8916.values().length; i++) {
				if (i != 5) {
					Pin8916 pin = Pin8916.values()[i];
					Ps tmp = pinsStates.get(pin);
					if (tmp == Ps.l) {
						pin.enable(true);
					} else if (tmp == Ps.o) {
						pin.enable(false);
					}
				}
			}
		}
	}

	/**
	 * Two-level lock: a fair ReentrantLock orders threads in this process, and an exclusive
	 * FileChannel lock on a shared file orders processes; only a thread's outermost lock() and
	 * release() touch the file lock, so nested calls such as obtain into checkCollisionWith into
	 * isObtained only change the hold count.
	 */
	private final static class CheckLocker {
		private static final ReentrantLock lock = new ReentrantLock(true);
		private static final File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
		private FileOutputStream out;
		private FileChannel ch;
		private FileLock lc;

		CheckLocker() {
			checkFile();
		}

		/**
		 * Creates the directory and file through the shell when the file is missing and opens
		 * their permissions when it is not writable; lock() calls it again after each failed
		 * attempt.
		 */
		private static void checkFile() {
			if (!file.exists()) {
				CommunicateShell.postShellComm("mkdir /data2/sdk/");
				CommunicateShell.postShellComm("touch /data2/sdk/FunctionPowerStatementCheck");
			}
			if (!file.canWrite()) {
				CommunicateShell.postShellComm("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
				CommunicateShell.postShellComm("chmod 755 /data2/sdk");
				CommunicateShell.postShellComm("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
			}
		}

		public void lock() {
			SenterLog.v(TAG, "CheckLocker lock:");
			lock.lock();
			// Hold count 1 marks the outermost acquisition, and lc must then be null because the
			// outermost release clears it.
			if (lock.getHoldCount() == 1) {
				if (lc != null) {
					throw new IllegalStateException("fileLock!=null");
				}
				// The interrupt flag is cleared before locking, since an interrupted thread makes
				// FileChannel.lock fail with ClosedByInterruptException, and it is restored once
				// the lock is held.
				boolean intr = Thread.interrupted();
				// an IOException leads to another attempt, any other failure is thrown
				while (true) {
					boolean retry = false;
					try {
						if (out == null) {
							out = new FileOutputStream(file);
						}
						if ((ch == null || !ch.isOpen())) {
							ch = out.getChannel();
						}
						lc = ch.lock();
						if (intr) {
							Thread.currentThread().interrupt();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
						retry = true;
					} finally {
						// On any failure the channel and stream are closed and dropped after a 100
						// ms pause, so the next pass reopens them; an exception other than
						// IOException still runs this cleanup and then propagates, and the
						// caller's finally release() unlocks the ReentrantLock.
						if (lc == null) {
							checkFile();
							SystemClock.sleep(100);
							// An interrupt arriving during the pause is carried over, to be
							// restored after a later success.
							if (Thread.interrupted() && retry) {
								intr = true;
							}
							try {
								if (ch != null) {
									ch.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							ch = null;
							try {
								if (out != null) {
									out.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							out = null;
						}
					}
					// Only an IOException loops; success returns here.
					if (!retry) {
						return;
					}
				}
			}
		}

		public void release() {
			SenterLog.v(TAG, "CheckLocker release:");
			// Both checks throw IllegalStateException for a release without a matching lock on
			// this thread.
			if (!lock.isLocked())
				throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
			if (!lock.isHeldByCurrentThread())
				throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
			// Only the outermost release frees the file lock; release() is retried until the lock
			// reports invalid, then the field is cleared so the next outermost lock() passes its
			// null check.
			if (lock.getHoldCount() == 1 && lc != null) {
				while (lc.isValid()) {
					try {
						lc.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				lc = null;
			}
			lock.unlock();
		}
	}

	private BarcodeScannerHandle barcodeScannerHandle = new BarcodeScannerHandle() {

		// True when a trigger may still be active, so the next trigOn first sends 'off'; it starts
		// true, is set by trigOn and powerOff, and is cleared by trigOff.
		private boolean isUntriggNeed = true;

		@Override
		public void powerOn() {

			// Sending the trigger off before power-on also clears isUntriggNeed.
			trigOff();
			BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/power_status");

		}

		@Override
		public void powerOff() {

			BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/power_status");
			isUntriggNeed = true;
		}

		@Override
		public void trigOn() {
			if (this.isUntriggNeed) {
				trigOff();
				// A 20 ms gap separates the off and on writes to start_scan.
				SystemClock.sleep(20);
			}
			BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
			isUntriggNeed = true;

		}

		@Override
		public void trigOff() {
			BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
			isUntriggNeed = false;

		}

		@Override
		public Set<SystemOper.Function> obtainOrCollision() {
			// Barcode drives no pins, so claiming it is only the mutex and collision check;
			// success gives an empty set, otherwise the result of collisionsOrItself for Barcode.
			if (FunctionPowerStatement.Barcode.obtain()) {
				return new HashSet<SystemOper.Function>();
			}
			return collisionsOrItself(Function.Barcode);
		}

		@Override
		public boolean isObtainedHere() {
			return FunctionPowerStatement.Barcode.isObtainedHere();
		}

		@Override
		public void relinquish() {
			FunctionPowerStatement.Barcode.relinquish();

		}

		// Fixed configuration: the scanner is triggered by pin and the model cannot be changed, so
		// the setter throws UnsupportedOperationException and refresh does nothing.
		BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {

			@Override
			public BarcodeModel barcodeModel() {
				return BarcodeModel.TriggedByPin;
			}

			@Override
			public boolean barcodeModelRevisable() {
				return false;
			}

			@Override
			public void barcodeModel(BarcodeModel barcodeModel) throws IOException {
				throw new UnsupportedOperationException();
			}

			@Override
			public void refresh() {
			}
		};

		@Override
		public BarcodeBuildConfiguration barcodeBuildConfiguration() {
			return barcodeBuildConfiguration;
		}

		@Override
		public int serialportBandrate() {
			return 9600;
		}

		@Override
		public String serialportName() {
			// The same device that telephoneSerialPortPath returns.
			return "/dev/ttyHSL1";
		}
	};

}
