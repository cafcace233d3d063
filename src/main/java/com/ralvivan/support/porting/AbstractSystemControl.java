package com.ralvivan.support.porting;

import android.content.Context;

import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SystemPropOper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 各平台ISystemControl的公共部分。
 * A function the board lacks does nothing, and a query about it answers no/none. The in-process
 * PPPoE of ST317/ST327 is here: the account goes to /data/aimInfo and the "pppoe" service dials;
 * the dial state is read from the kernel (a ppp row in /proc/net/dev) and the process list.
 */
abstract class AbstractSystemControl implements ISystemControl {

	/**
	 * A board pin: l drives it to 1, o to 0, x leaves it as it is.
	 */
	interface IPin {
		Boolean isEnabled();

		void enable(boolean enable);

		String getFullPathName();

		enum Ps {
			l, o, x;

			/** whether a pin reading enabled fits this state */
			public boolean match(boolean enabled) {
				return this == x || (this == l) == enabled;
			}
		}
	}

	AbstractSystemControl() {
	}

	/**
	 * /proc gpio nodes read "on" or "1" when driven high.
	 */
	static boolean isGpioEnabled(String path) {
		String s = BusyBox.cat(path).trim();
		return "on".equalsIgnoreCase(s) || "1".equals(s);
	}

	@Override
	public void modemPowerOn() {
	}

	@Override
	public void modemPowerOff() {
	}

	@Override
	public void ponPowerOn() {
	}

	@Override
	public void ponPowerOff() {
	}

	@Override
	public void redLightOn() {
	}

	@Override
	public void redLightOff() {
	}

	@Override
	public void cableTesterOn() {
	}

	@Override
	public void cableTesterOff() {
	}

	@Override
	public void lookforOn() {
	}

	@Override
	public void lookforOff() {
	}

	@Override
	public void dmmPowerOn() {
	}

	@Override
	public void dmmPowerOff() {
	}

	@Override
	public void fsmPowerOn() {
	}

	@Override
	public void fsmPowerOff() {
	}

	@Override
	public void onuPowerOn(SystemOper.ONUPinType pinType) {
	}

	@Override
	public void onuPowerOff(SystemOper.ONUPinType pinType) {
	}

	@Override
	public void gpioCpu2On() {
	}

	@Override
	public void gpioCpu2Off() {
	}

	@Override
	public void routerPowerOn() {
	}

	@Override
	public void routerPowerOff() {
	}

	@Override
	public void telePhoneOn0() {
	}

	@Override
	public void telePhoneOn1() {
	}

	@Override
	public void telePhoneOff() {
	}

	@Override
	public String telephoneSerialPortPath() {
		return null;
	}

	@Override
	public int telephoneBaudRate() {
		return 9600;
	}

	@Override
	public boolean isTelephoneMicNeedPowerOn() {
		return false;
	}

	@Override
	public void startNetcard() {
	}

	@Override
	public void stopNetcard() {
	}

	/**
	 * The card is powered when the kernel lists eth0.
	 */
	@Override
	public boolean checkEth0Powered() {
		return new File(BusyBox.boardPath("/sys/class/net/eth0")).exists();
	}

	@Override
	public void startDHCP() {
	}

	@Override
	public void dropDHCP() {
	}

	/** 账号写入 /data/aimInfo，格式 "user X password Y" */
	@Override
	public void setPPPoEParams(String userName, String password) {
		CommunicateShell.postShellComm("echo " + shellQuote("user " + userName + " password " + password) + " > /data/aimInfo");
	}

	/** Wraps s in single quotes for the shell, so that it is passed as one literal word. */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * @return 0 once the dial is started; the outcome is seen through checkPPPoEState
	 */
	@Override
	public int startPPPoEDial(String userName, String password) {
		setPPPoEParams(userName, password);
		startPPPoEDial();
		return 0;
	}

	@Override
	public void startPPPoEDial() {
		CommunicateShell.postShellComm("start pppoe");
	}

	@Override
	public void stopPPPoEDial() {
		CommunicateShell.postShellComm("stop pppoe");
	}

	/**
	 * 1 when a ppp interface is up, 2 while pppd runs without one, otherwise 3.
	 */
	@Override
	public int checkPPPoEState() {
		if (BusyBox.cat("/proc/net/dev").contains("ppp")) {
			return 1;
		}
		for (String line : CommunicateShell.postShellComm("ps")) {
			if (line.contains("pppd")) {
				return 2;
			}
		}
		return 3;
	}

	/**
	 * pppd's exit code of the last dial, 0 while none is known.
	 */
	@Override
	public int getPPPoEError() {
		String error = SystemPropOper.getValueFromSysProp("net.pppoe.error").trim();
		return error.isEmpty() ? 0 : Integer.parseInt(error);
	}

	@Override
	public String[] getPppoeUserNameAndPassword() {
		List<String> data = CommunicateShell.postShellComm("cat /data/aimInfo");
		if (data.isEmpty()) {
			return null;
		}
		String[] s = data.get(0).trim().split("\\s+");
		boolean valid = s.length == 4 && "user".equalsIgnoreCase(s[0]) && "password".equalsIgnoreCase(s[2]);
		return valid ? new String[]{s[1], s[3]} : null;
	}

	@Override
	public void pppoePicState(Context context, boolean b) {
	}

	@Override
	public void netcardPicState(Context context, boolean b) {
	}

	@Override
	public boolean isModemPowered() {
		return false;
	}

	@Override
	public boolean isONUPowered() {
		return false;
	}

	@Override
	public void onWakeUp() {
	}

	@Override
	public void onSystemBootCompleted(Context context) {
	}

	@Override
	public boolean openGPS(Context context) {
		return false;
	}

	@Override
	public boolean closeGPS(Context context) {
		return false;
	}

	@Override
	public boolean isGPSOpened(Context context) {
		return false;
	}

	@Override
	public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
		return Collections.emptySet();
	}

	/**
	 * What a failed obtain reports: the functions that block this one, or the function itself when
	 * another holder keeps it.
	 */
	protected Set<SystemOper.Function> collisionsOrItself(SystemOper.Function function) {
		Set<SystemOper.Function> collisions = new HashSet<SystemOper.Function>(checkCurrentFunctionsCollisionWith(function));
		if (collisions.isEmpty()) {
			collisions.add(function);
		}
		return collisions;
	}

	@Override
	public String cableTesterSerialPortPath() {
		return null;
	}

	@Override
	public String ponSerialPortPath() {
		return null;
	}

	@Override
	public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
		throw new UnsupportedOperationException("no barcode scanner on this board");
	}

	@Override
	public SystemOper.IotHandles getIotHandles() {
		return new SystemOper.IotHandles() {
		};
	}
}
