/*
 * Switches a board's peripheral power rails by writing 1 or 0 into sysfs GPIO files through shell
 * commands, and also drives the barcode scanner, GPS on/off broadcasts, Ethernet DHCP processes
 * and fixed serial port paths. Most power calls go to a FunctionPowerStatement constant, which
 * must first be obtained through its own mutex after a collision check against the Parallell
 * matrix, then writes its table of pin levels. Switching a function off clears only the pins it
 * marks l that no other obtained function also marks l. Every check and pin change runs under the
 * shared checkLocker, and pin reads come from a cached dump of /d/gpio.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.porting.SystemOper.ONUPinType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropOper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class SystemCtlMSM8916 extends AbstractSystemControl{
	private final static String TAG = "SystemCtlMSM8916";
	/**
	 * The single CheckLocker that every FunctionPowerStatement operation locks; creating it runs
	 * checkFile, so the lock file is prepared when this class is first initialized.
	 */
	private final static CheckLocker checkLocker = new CheckLocker();

	SystemCtlMSM8916(){

	}
	
	/**
	 * Actions broadcast by openGPS and closeGPS; the receivers are not in this document.
	 */
	private final String openGpsAction = "senter.system.action.OPEN_GPS";
	private final String closeGpsAction = "senter.system.action.CLOSE_GPS";
	
	SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {
		// True when the start_scan file may still hold "on", so the next trigOn must write "off"
		// first; powerOff and trigOn set it, trigOff clears it.
		private boolean isUntriggNeed = true;
		// Writes "off" to start_scan before powering up, so the scanner never comes up already
		// triggered.
		@Override public void powerOn() { trigOff(); BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.69/power_status"); }

		@Override public void powerOff() { BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.69/power_status");isUntriggNeed = true;  }

		// Guarantees an off-to-on edge: two trigOn calls in a row give off, 20 ms sleep, on for
		// the second, while trigOn after trigOff writes only "on".
		@Override public void trigOn() { if (isUntriggNeed){trigOff(); SystemClock.sleep(20); } BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.69/start_scan"); isUntriggNeed = true;}

		@Override public void trigOff() {
			BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.69/start_scan"); isUntriggNeed = false;
		}

		// Returns an empty set when obtain() succeeds, otherwise the colliding functions, or Barcode
		// itself when another holder keeps it. Whether obtain() succeeded can be read through isObtainedHere().
		@Override public Set<Function> obtainOrCollision() { if (FunctionPowerStatement.Barcode.obtain()) { return new HashSet<SystemOper.Function>(); } return collisionsOrItself(SystemOper.Function.Barcode); }

		@Override public boolean isObtainedHere() { return FunctionPowerStatement.Barcode.isObtainedHere(); }

		@Override public void relinquish() { FunctionPowerStatement.Barcode.relinquish(); }
		// Fixed configuration: the model is always TriggedByPin, cannot be revised, and setting it
		// throws UnsupportedOperationException.
		@Override public BarcodeBuildConfiguration barcodeBuildConfiguration() { return barcodeBuildConfiguration; }
		// The same device path that telephoneSerialPortPath returns.
		@Override public String serialportName() { return "/dev/ttyHSL1"; }
		@Override public int serialportBandrate() { return 9600; }

		BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {
			@Override public void barcodeModel(BarcodeModel barcodeModel) throws IOException { throw new UnsupportedOperationException();}
			@Override public BarcodeModel barcodeModel() { return BarcodeModel.TriggedByPin; }
			@Override public boolean barcodeModelRevisable() { return false; }
			@Override public void refresh() {}
		};
	};

	@Override
	public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
		return barcodeScannerHandle;
	}

	@Override
	public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(Function function) {
		// Gathers collisions from every FunctionPowerStatement whose statementedFunction equals
		// the argument, then maps them back to Function values; an unknown function yields an
		// empty set.
		Set<FunctionPowerStatement> collisionFunction = new HashSet<FunctionPowerStatement>();
		for(FunctionPowerStatement fps : FunctionPowerStatement.values()){
			if(fps.statementedFunction==function){
				for(FunctionPowerStatement theCollisionFunction : FunctionPowerStatement.checkCollisionWith(fps)){
					collisionFunction.add(theCollisionFunction);
				}
			}
		}
		Set<SystemOper.Function> collisionFunctionResult = new HashSet<SystemOper.Function>();
		for(FunctionPowerStatement cfp : collisionFunction){
			collisionFunctionResult.add(cfp.statementedFunction);
		}
		// Read-only so callers cannot alter the result; a function already obtained here reports
		// no collisions.
		return Collections.unmodifiableSet(collisionFunctionResult);
	}


	@Override
	public void dmmPowerOn() {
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
		// Uses isObtained rather than isObtainedHere, so the result depends only on the mutex
		// state, whichever holder took it; either ONU pin layout counts.
		return FunctionPowerStatement.Onu2Pin.isObtained()||FunctionPowerStatement.Onu.isObtained();
	}

	@Override
	public boolean isModemPowered() {
		// Reports the Xdsl mutex state only; the pins themselves are not read.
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
		// ONU3Pin maps to Onu and ONU2Pin to Onu2Pin; any other type does nothing.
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
		// Writes the pin directly, outside obtain/relinquish, so a later takeEffectOffTemporary of
		// a function that marks XT_GPIO_CPU2 as l may write 0 over it.
		CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
	}

	@Override
	public void gpioCpu2Off() {
		CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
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
	public void telePhoneOn0() {
		// takeEffectOn obtains the Telephone mutex but skips pins for this function; startPhone0
		// then sets only XT_GPIO_CPU2, which TelePhone marks l, so it is written 1.
		FunctionPowerStatement.TelePhone.takeEffectOn();
		FunctionPowerStatement.TelePhone.startPhone0();
	}

	@Override
	public void telePhoneOn1() {
		// Sets the remaining Telephone pins; it neither obtains nor checks the mutex, so it relies
		// on telePhoneOn0 having run first.
		FunctionPowerStatement.TelePhone.startPhone1();
	}

	@Override
	public void telePhoneOff() {
		FunctionPowerStatement.TelePhone.takeEffectOff();
	}

	@Override
	public void startNetcard() {
		// Starts init services by name; stopNetcard also uses "start", with a different service.
		CommunicateShell.postShellComm("start openlan");
	}

	@Override
	public void stopNetcard() {
		CommunicateShell.postShellComm("start closelan");
	}

	@Override
	public void onSystemBootCompleted(Context context) {
		// Forces persist.ethdhcp.enabled to 0 at every boot unless it already reads "0" after
		// trimming.
		String valueIsEthDhcpEnable = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled").trim();
		if(!"0".equals(valueIsEthDhcpEnable)){
			CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
		}
	}

	@Override
	public boolean openGPS(Context context) {
		Intent intent = new Intent(openGpsAction);
		// Lets receivers in stopped packages get the broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		// sendBroadcast returns without waiting for receivers, so this reports the GPS provider
		// state at the moment of the check.
		return isGPSOpened(context);
	}

	@Override
	public boolean closeGPS(Context context) {
		Intent intent = new Intent(closeGpsAction);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(intent);
		return !isGPSOpened(context);
	}

	@Override
	public boolean isGPSOpened(Context context){
		return ((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void startDHCP() {
		//停止原有的dhcp服务
		SenterLog.v(TAG, "startDHCP in");
		// Kills every running dhcpcd first so that only the one started next serves eth0.
		removeAllDhcpProcess();
		CommunicateShell.postShellComm("dhcpcd -L eth0");
	}

	@Override
	public void dropDHCP() {
		//停止原有的dhcp服务
		removeAllDhcpProcess();
	}
	/**
	 * Sends a kill for each PID that getAllDhcpProcess finds; nothing waits for the processes to
	 * exit.
	 */
	private static void removeAllDhcpProcess() {
		SenterLog.v(TAG, "removeAllDhcpProcess in");
		for(String dhcpProcess:getAllDhcpProcess()){
			SenterLog.v(TAG, "removeAllDhcpProcess kill "+dhcpProcess);
			CommunicateShell.postShellComm("kill "+dhcpProcess);
		}
	}

	private static String[] getAllDhcpProcess() {
		SenterLog.v(TAG, "getAllDhcpProcess in");
		// Each returned line is one row of the process list; the grep process itself is listed
		// under the name "grep" and is dropped below.
		List<String> processs= CommunicateShell.postShellComm("ps |grep dhcp");
		if(processs.size()==0){
			SenterLog.v(TAG, "ps |grep dhcp没有结果");
			return new String[]{};
		}
		List<String> targetProcessAdd = new ArrayList<>();
		for(int i=0;i<processs.size();i++){
			String process = processs.get(i);
			SenterLog.v(TAG, "ps |grep dhcp结果:"+i+" "+process);
			if(process==null||process.trim().isEmpty()){
				continue;
			}
			process = process.trim();
			String[] sp = process.split("\\s+");
			// Only rows of exactly nine whitespace-separated columns are parsed; for example "root
			// 812 1 2048 512 ffffffff 00000000 S dhcpcd" splits into nine tokens, its name is
			// "dhcpcd", and sp[1] gives "812", the PID column.
			if(sp.length!=9){
				SenterLog.v(TAG, "ps |grep dhcp结果:"+i+" "+process+" sp.length!=9");
				continue;
			}
			if("dhcpcd".equals(sp[8])){
				SenterLog.v(TAG, "ps |grep dhcp结果:"+i+" "+process+" add:"+sp[1]);
				targetProcessAdd.add(sp[1]);
			}
		}
		String[] targetProcessAdds = targetProcessAdd.toArray(new String[]{});
		return targetProcessAdds;
	}

	@Override
	public String ponSerialPortPath() {
		return "/dev/ttyHSL0";
	}

	@Override
	public String telephoneSerialPortPath() {
		return "/dev/ttyHSL1";
	}

	/**
	 * One constant per powered function, each holding the level it wants on all 13 pins and a
	 * mutex marking who holds it. Its methods lock checkLocker, which is reentrant, so nested
	 * calls such as takeEffectOn, obtain, checkCollisionWith and isObtainedHere reuse one hold.
	 */
	private static enum FunctionPowerStatement{
		Pon(SystemOper.Function.Pon
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Pon")
		,CableTester(SystemOper.Function.CableTester
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"CableTester")
		,RedLight(SystemOper.Function.RedLight
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"RedLight")
		,Lookfor(SystemOper.Function.Lookfor
				,IPin.Ps.o
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.o
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,"Lookfor")
		,Xdsl(SystemOper.Function.Xdsl
				,IPin.Ps.l
				,IPin.Ps.o
				,IPin.Ps.l
				,IPin.Ps.o
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,"Xdsl")
		,Onu(SystemOper.Function.Onu
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Onu")
		,Onu2Pin(SystemOper.Function.Onu2Pin
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Onu2Pin")
		,Barcode(SystemOper.Function.Barcode
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Barcode")
		,TelePhone(SystemOper.Function.Telephone
				,IPin.Ps.o
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,"Telephone")
		,Dmm(SystemOper.Function.Dmm
				,IPin.Ps.o
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.o
				,IPin.Ps.x
				,IPin.Ps.x
				,"Dmm")
		,Fsm(SystemOper.Function.Fsm
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Fsm")
		,Route(SystemOper.Function.Route
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.l
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,IPin.Ps.x
				,"Route")
		;

		//全部所需引脚的情况
		private final Map<Pin8916, Ps> pinsStates = new HashMap<Pin8916, Ps>();

		/**
		 * The public Function this constant stands for; checkCurrentFunctionsCollisionWith maps
		 * through it in both directions.
		 */
		private final SystemOper.Function statementedFunction;
		/**
		 * Named "FunctionPowerStatementFlag." plus formatedName; obtain, relinquish and the
		 * isObtained queries all delegate to it.
		 */
		private final MockMutexByLsc protectionMutex;
		/**
		 * Parameters come in wiring order, not Pin8916 order; the map below keys each level by its
		 * pin, so that order does not matter.
		 */
		private FunctionPowerStatement(Function statementedFunction
				,Ps idGpio2
				,Ps adslEn
				,Ps out5vEn
				,Ps trackerEn
				,Ps gpioCpu2
				,Ps gpioRedlight
				, Ps gpioCpu1
				,Ps vbatOutEn
				,Ps dslVbatEn
				,Ps gpioSwitch
				,Ps trackerPowerEn
				,Ps id5vEn
				,Ps idGpio1
				,String formatedName) {
			this.statementedFunction = statementedFunction;
			pinsStates.put(Pin8916.XT_ID_GPIO2, idGpio2);
			pinsStates.put(Pin8916.XT_ADSL_EN, adslEn);
			pinsStates.put(Pin8916.XT_OUT_5V_EN, out5vEn);
			pinsStates.put(Pin8916.XT_TRACKER_EN, trackerEn);
			pinsStates.put(Pin8916.XT_GPIO_CPU2, gpioCpu2);
			pinsStates.put(Pin8916.XT_GPIO_REDLIGHT, gpioRedlight);
			pinsStates.put(Pin8916.XT_GPIO_CPU1, gpioCpu1);
			pinsStates.put(Pin8916.XT_VBAT_OUT_EN, vbatOutEn);
			pinsStates.put(Pin8916.XT_DSL_VBAT_EN, dslVbatEn);
			pinsStates.put(Pin8916.XT_GPIO_SWITCH, gpioSwitch);
			pinsStates.put(Pin8916.XT_TRACKER_POWER_EN, trackerPowerEn);
			pinsStates.put(Pin8916.XT_ID_5V_EN, id5vEn);
			pinsStates.put(Pin8916.XT_ID_GPIO1, idGpio1);

			this.protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag."+formatedName);
			// Thirteen puts must give thirteen distinct keys; reusing a pin would shrink the map
			// and throw while the enum initializes.
			if(pinsStates.size()!=Pin8916.values().length){
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Returns the obtained functions that the Parallell matrix forbids running next to fps;
		 * entries marked true, and pairs with no entry, never collide.
		 */
		public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement fps){
			Set<FunctionPowerStatement> onlyCollisionFunction = new HashSet<>();
			try {
				checkLocker.lock();
//			如果是当前函数占用的就在这里判断，这时不需要通过表进行判定
				if(fps.isObtainedHere()){
					// Returning inside the try still runs the finally, so the lock is released.
					return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
				}
				Map<FunctionPowerStatement, Boolean> parallelThe = new HashMap<>();
				// Copied from the read-only matrix. Every constant has a map there, even one with
				// no Parallell row such as Onu2Pin, whose map is empty and so never collides.
				parallelThe.putAll(Parallell.getParallellInfo().get(fps));
				for(FunctionPowerStatement fpsm :parallelThe.keySet()){


					if( parallelThe.get(fpsm)==null||
							parallelThe.get(fpsm).booleanValue()==true){//如果允许同时进行,或者无值则不进行判定
						continue;
					}
					// Skips fps only when this side holds it; fps held by another holder, with a
					// false self entry, counts as its own collision.
					if(fpsm==fps && fpsm.isObtainedHere()){
						continue ;
					}
					// An entry marked false matters only while that function is obtained; for
					// example Onu and Xdsl are marked false, so obtaining Onu fails while Xdsl is
					// obtained.
					if(!fpsm.isObtained()){
						continue ;
					}
					onlyCollisionFunction.add(fpsm);
				}
			}finally {
				checkLocker.release();
			}
			return Collections.unmodifiableSet(onlyCollisionFunction);
		}

		/**
		 * Every constant whose mutex is locked, whichever holder took it; takeEffectOffTemporary
		 * uses this to decide which pins must stay on.
		 */
		private final static Set<FunctionPowerStatement> getPowerStatementRunning(){
			Set<FunctionPowerStatement> fpsRunning = new HashSet<>();
			for(FunctionPowerStatement fpsT:values()){
				if(fpsT.isObtained()){
					fpsRunning.add(fpsT);
				}
			}
			return Collections.unmodifiableSet(fpsRunning);
		}
		
		/**
		 * Obtains the function or throws IllegalStateException, then writes 1 to each pin marked l
		 * and 0 to each pin marked o; pins with any other mark are left as they are.
		 */
		public synchronized void takeEffectOn() {
			try {
				checkLocker.lock();
				SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
				//该函数标识必须要获取
				if (isObtainedHere() || obtain()) {
				} else {
					throw new IllegalStateException();
				}
				// 电话功能的引脚由startPhone0/startPhone1单独设置
				if(Function.Telephone !=statementedFunction){
					// For Onu this writes 1 to XT_ID_GPIO2, XT_OUT_5V_EN, XT_VBAT_OUT_EN and
					// XT_DSL_VBAT_EN and leaves the other nine pins alone.
					for (Pin8916 pin8916 : Pin8916.values()) {
						Ps ps = pinsStates.get(pin8916);
						if (ps == Ps.l) {
							pin8916.enable(true);
						} else if (ps == Ps.o) {
							pin8916.enable(false);
						}
					}
				}
			}finally {
				checkLocker.release();
			}
		}

		public synchronized void takeEffectOff() {
			try {
				checkLocker.lock();
				SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
				// Pins are cleared before relinquish, because takeEffectOffTemporary only acts
				// while the function is still obtained here.
				takeEffectOffTemporary();
				relinquish();
			}finally {
				checkLocker.release();
			}
		}

		/**
		 * Clears pins but keeps the mutex, so the function stays obtained. It only prints a stack
		 * trace and returns when not obtained here, and pins marked o are not restored.
		 */
		public synchronized void takeEffectOffTemporary() {
			try {
				checkLocker.lock();
				if (this.isObtainedHere()) {
				} else {
					new IllegalStateException("function is not obtained here").printStackTrace();
					return;
				}
				// Copied because getPowerStatementRunning returns a read-only set, and this
				// function is removed so its own mark cannot keep a pin on.
				Set<FunctionPowerStatement> psRunningWithoutMe = new HashSet<>(getPowerStatementRunning());
				psRunningWithoutMe.remove(this);
				// With Onu and RedLight both obtained, turning Onu off keeps XT_VBAT_OUT_EN, which
				// RedLight also marks l, and writes 0 to XT_ID_GPIO2, XT_OUT_5V_EN and
				// XT_DSL_VBAT_EN.
				for (Pin8916 pin8916 : Pin8916.values()) {
					if (pinsStates.get(pin8916) == Ps.l) {
						boolean isNeedKeepOn = false;
						for (FunctionPowerStatement fpsRunning : psRunningWithoutMe) {
							if (fpsRunning.pinsStates.get(pin8916) == IPin.Ps.l) {
//							查到有其他模块需要占用
								isNeedKeepOn = true;
								break;
							}
						}
						if (!isNeedKeepOn) {
							pin8916.enable(false);
						}
					}
				}
			}finally {
				checkLocker.release();
			}
		}

		/**
		 * synchronized
		 * <p>
		 * 返回获取结果
		 */
		public synchronized boolean obtain() {
			try {
				checkLocker.lock();
				 //检测此函数是否可被获取
				Set<FunctionPowerStatement> collisionPowerStatements = FunctionPowerStatement.checkCollisionWith(this);
				// Any collision makes obtain fail without touching the mutex; the names are only
				// logged.
				if (collisionPowerStatements.size() > 0) {
					StringBuilder collisionPowerString = new StringBuilder();
					for (FunctionPowerStatement fps : collisionPowerStatements) {
						collisionPowerString.append(" " + fps.name());
					}
					SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + collisionPowerString);
					return false;
				} else {

				}
				//判断是否是当前函数已经占用
				if (protectionMutex.isLockedHere()) {
					SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
					return true;
				} else {
				}
				// The result of relock decides success when the mutex is not already held here.
				return protectionMutex.relock();
			}finally {
				checkLocker.release();
			}
		}

		/**
		 * Delegates to isLockedByOther on the mutex, under the check lock.
		 */
		public synchronized boolean isObtainedByOther() {
			try {
				checkLocker.lock();
				return protectionMutex.isLockedByOther();
			}finally {
				checkLocker.release();
			}
		}

		/**
		 * Not synchronized on the constant, but still serialized through checkLocker.
		 */
		public boolean isObtained() {
			try {
				checkLocker.lock();
				return protectionMutex.isLocked();
			}finally {
				checkLocker.release();
			}
		}

		public boolean isObtainedHere() {
			try {
				checkLocker.lock();
				return protectionMutex.isLockedHere();
			}finally {
				checkLocker.release();
			}
		}

		/**
		 * Unlocks only when held here; a call from a non-holder does nothing.
		 */
		public synchronized void relinquish() {
			try {
				checkLocker.lock();
				if (protectionMutex.isLockedHere()) {
					protectionMutex.unLock();
				} else {
				}
			}finally {
				checkLocker.release();
			}
		}

		// 只设置XT_GPIO_CPU2引脚
		private void startPhone0() {
			// Writes only XT_GPIO_CPU2, stopping after that pin; a mark other than l or o leaves
			// it as it is.
			for (Pin8916 pin8916 : Pin8916.values()) {
				if (Pin8916.XT_GPIO_CPU2.ordinal() != pin8916.ordinal()) {
					continue;
				}
				Ps ps = pinsStates.get(pin8916);
				if (ps == Ps.l) {
					pin8916.enable(true);
				} else if (ps == Ps.o) {
					pin8916.enable(false);
				}
				break;
			}
		}

		// 设置除XT_GPIO_CPU2以外的全部引脚
		private void startPhone1() {
			// The complement of startPhone0: every pin except XT_GPIO_CPU2, using the same l and o
			// rule.
			for (Pin8916 pin8916 : Pin8916.values()) {
				if (Pin8916.XT_GPIO_CPU2.ordinal() == pin8916.ordinal()) {
					continue;
				}
				Ps ps = pinsStates.get(pin8916);
				if (ps == Ps.l) {
					pin8916.enable(true);
				} else if (ps == Ps.o) {
					pin8916.enable(false);
				}
			}
		}

		/**
		 * Compatibility matrix. Each row's 11 values are read against the fss order below, where 0
		 * means cannot run together, 1 means can run together and 8 means no entry; each value is
		 * stored for both functions of the pair.
		 */
		private static enum Parallell{
			//并行关系的矩阵
			ParallelXdsl(FunctionPowerStatement.Xdsl
					,8,8,8,8,8,8,8,8,8,8,0
			)
			,ParallelLookfor(FunctionPowerStatement.Lookfor
					,8,8,8,8,8,8,8,8,8,0,0
			)
			,ParallelDmm(FunctionPowerStatement.Dmm
					,8,8,8,8,8,8,8,8,0,0,0
			)
			,ParallelTelePhone(FunctionPowerStatement.TelePhone
					,8,8,8,8,8,8,8,0,0,0,0
			)
			,ParallelRedLight(FunctionPowerStatement.RedLight
					,8,8,8,8,8,8,0,1,1,1,1
			)
			,ParallelPon(FunctionPowerStatement.Pon
					,8,8,8,8,8,0,1,1,1,1,1
			)
			,ParallelCableTester(FunctionPowerStatement.CableTester
					,8,8,8,8,0,0,1,1,1,1,1
			)
			,ParallelOnu(FunctionPowerStatement.Onu
					,8,8,8,0,1,1,1,1,1,1,0
					)
			,ParallelBarcode(FunctionPowerStatement.Barcode
					,8,8,8,1,0,0,1,0,0,1,1
					)
			,ParallelFsm(FunctionPowerStatement.Fsm
					,8,8,0,0,1,1,1,0,0,1,0
					)
			,ParallelRoute(FunctionPowerStatement.Route
					,8,0,0,0,1,1,1,0,0,1,0
					)
			;

			private final FunctionPowerStatement functionPowerStatement;
			private final int[] fs;
			private Parallell(FunctionPowerStatement functionPowerStatement,int... fs){
				this.functionPowerStatement = functionPowerStatement;
				// The varargs array is kept as passed; its length must not exceed the 11 entries
				// of fss, or initialization fails with an index error.
				this.fs = fs;
			}
			
			//仅用做读取功用
			public final static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;
			/**
			 * Returns the same read-only map on every call.
			 */
			public final synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getParallellInfo(){
				return info;
			}
			static{
				Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> infoMutable = new HashMap<SystemCtlMSM8916.FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
				{// process
					FunctionPowerStatement[] fss = new FunctionPowerStatement[]{
						FunctionPowerStatement.Route,
						FunctionPowerStatement.Fsm,
						FunctionPowerStatement.Barcode,
						FunctionPowerStatement.Onu,
						FunctionPowerStatement.CableTester,
						FunctionPowerStatement.Pon,
						FunctionPowerStatement.RedLight,
						FunctionPowerStatement.TelePhone,
						FunctionPowerStatement.Dmm,
						FunctionPowerStatement.Lookfor,
						FunctionPowerStatement.Xdsl
					};
					// Gives every constant a map, including those without a Parallell row, before
					// any row is processed.
					for(FunctionPowerStatement fs:FunctionPowerStatement.values()){
						infoMutable.put(fs, new HashMap<SystemCtlMSM8916.FunctionPowerStatement, Boolean>());
					}
					for(Parallell parallel:Parallell.values()){
						FunctionPowerStatement fps = parallel.functionPowerStatement;
						int[] parallelsTemp = parallel.fs;
						for(int i=0;i<parallelsTemp.length;i++){
							Boolean isParallel ;
							// Any value other than 0, 1 or 8 throws, which fails class
							// initialization.
							if(parallelsTemp[i]==0){
								isParallel = false;
							}else if(parallelsTemp[i]==1){
								isParallel = true;
							}else if(parallelsTemp[i]==8){
								continue ;
							}else{
								throw new IllegalArgumentException();
							}
							if(isParallel!=null){
								// Stored both ways, so a later row can overwrite the value an
								// earlier row set for the same pair. ParallelOnu's last value, 0,
								// sets Onu to Xdsl and Xdsl to Onu as false.
								infoMutable.get(fps).put(fss[i], isParallel);
								infoMutable.get(fss[i]).put(fps, isParallel);
							}
						}
					}
					for(FunctionPowerStatement fs:FunctionPowerStatement.values()){
						// Inner maps are wrapped as well, so the whole matrix is read-only after
						// initialization.
						infoMutable.put(fs, Collections.unmodifiableMap(infoMutable.get(fs)));
					}
					info = Collections.unmodifiableMap(infoMutable);
				}
			}
		}
	}

	/**
	 * The 13 control pins; enable writes the sysfs file at dir plus fileName, while isEnabled
	 * matches fileName against the /d/gpio dump.
	 */
	private static enum Pin8916 implements IPin {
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
		XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1"),
		;

		private final String identificationByName;
		private final String fileName;
		private Pin8916(String dir, String fileName){
			this.identificationByName = dir+fileName;
			this.fileName = fileName;
		}

		@Override
		public synchronized String getFullPathName() {
			return identificationByName;
		}

		/**
		 * Time of the last update in elapsedRealtime milliseconds; starting at 0 forces a refresh
		 * on the first read unless the device booted less than 3000 ms ago.
		 */
		static long gpioStatusInfoUpdateTime = 0;

		/**
		 * Takes the dump again through update() when it is older than 3000 ms. Returns true
		 * on the first cached line that contains the name and ends in "hi". Returns false
		 * otherwise, including when no line mentions the name.
		 */
		static boolean isGpioEnabled(String gpioFileNameOrId){
			if( ( SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime) > 3000){
				update();
			}else{

			}
			// Matching is by substring, so the first qualifying line that contains the name
			// decides the result.
			for(int i=0;i<gpioStatusInfo.size();i++){
				String lineOfStatusInfo = gpioStatusInfo.get(i);
				if(TextUtils.isEmpty(lineOfStatusInfo)){
					continue ;
				}else{

				}
				if(lineOfStatusInfo.contains(gpioFileNameOrId) && lineOfStatusInfo.endsWith("hi")){
					SenterLog.w("SDK GPIO", "GPIO ["+gpioFileNameOrId+"] is hi");
					return true;
				}

			}
			SenterLog.w("SDK GPIO", "GPIO ["+gpioFileNameOrId+"] is lo");
			return false;
		}
		/**
		 * Shared by every pin. Only update writes it, and it keeps trimmed lines only.
		 */
		static final List<String> gpioStatusInfo = new ArrayList<>();
		private synchronized static void update(){
			gpioStatusInfo.clear();
			String result =  BusyBox.cat("/d/gpio");
			// Splits on the platform line separator, or on "\r\n" when that property is unset.
			for(String rS :result.split(System.getProperty("line.separator", "\r\n"))){
				if(TextUtils.isEmpty(rS)){
					continue ;
				}
				// Keeps lines that mention "(xt_" or "scan" and also contain "lo" or "hi"; any
				// other line is dropped.
				if((rS.contains("(xt_") || rS.contains("scan")) && (rS.contains("lo") || rS.contains("hi") )){
					gpioStatusInfo.add(rS.trim());
				}else{
				}
			}
			// Stamped after parsing, so the next 3000 ms of reads use this list.
			gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
		}

		@Override
		public synchronized Boolean isEnabled() {
			return isGpioEnabled(fileName );
		}

		@Override
		public synchronized void enable(boolean enable) {
			// XT_VBAT_OUT_EN can be written 1 but never 0 here, so takeEffectOff and
			// takeEffectOffTemporary leave it on.
			if(this==XT_VBAT_OUT_EN){
				if(enable==false){
					return ;// XT_VBAT_OUT_EN引脚不会被关闭
				}else{}
			}else{}
			if (enable) {
				CommunicateShell.postShellComm("echo 1 > " + getFullPathName());
			} else {
				CommunicateShell.postShellComm("echo 0 > " + getFullPathName());
			}
		}
	}

	/**
	 * Serializes checks across threads with a fair static ReentrantLock and across processes with
	 * an exclusive lock on a shared file. Every lock call must be matched by one release on the
	 * same thread.
	 */
	private final static class CheckLocker {

		/**
		 * The lock target; its content is never read here, and opening it with FileOutputStream
		 * truncates it.
		 */
		private final static File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
		private final static ReentrantLock lock = new ReentrantLock(true);

		/**
		 * Stream, channel and lock live only while the outermost hold lasts; lock reopens them
		 * after a failure.
		 */
		private FileOutputStream fileOutputStream = null;
		private FileLock fileLock = null;
		private FileChannel fileChannel = null;

		CheckLocker() {
			checkFile();
		}

		/**
		 * Creates the directory and file through the shell when missing, and makes them writable
		 * when they are not; lock calls it again after each failed attempt.
		 */
		private final static void checkFile() {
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
			lock.lock();
			// Only the first, non-nested hold takes the file lock; nested holds only raise the
			// ReentrantLock count.
			if (lock.getHoldCount() == 1) {
				if (fileLock != null) {
					throw new IllegalStateException("fileLock!=null");
				}
				// The interrupt flag is cleared first, since FileChannel.lock fails on an
				// interrupted thread; the flag is restored after the lock is taken.
				boolean interrupted = Thread.interrupted();
				while (true) {
					try {
						if (fileOutputStream == null) {
							fileOutputStream = new FileOutputStream(file);
						}
						if (fileChannel != null) {
							if (!fileChannel.isOpen()) {
								fileChannel = fileOutputStream.getChannel();
							} else {
							}
						} else {
							fileChannel = fileOutputStream.getChannel();
						}
						// Blocks until the exclusive file lock is granted, waiting for other
						// processes to release it.
						fileLock = fileChannel.lock();
						if (interrupted) {
							Thread.currentThread().interrupt();
						} else {
						}
						break;
					} catch (FileLockInterruptionException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						//创建checkFile文件
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// On any failure, recreate the file, wait 100 ms, gather any new
						// interrupt, close the channel and stream, and loop to retry indefinitely.
						if (fileLock == null) {
							checkFile();
							SystemClock.sleep(100);
							interrupted |= Thread.interrupted();
							try {
								if (fileChannel != null) {
									fileChannel.close();
								} else {
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fileChannel = null;
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								} else {
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							fileOutputStream = null;
						} else {
						}
					}
				}
			} else {
			}
		}

		/**
		 * Throws IllegalStateException unless the calling thread holds the lock; the file lock is
		 * dropped only by the release that ends the outermost hold.
		 */
		public void release() {
			if (lock.isLocked()) {
			} else {
				throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
			}
			if (lock.isHeldByCurrentThread()) {
			} else {
				throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
			}
			if (lock.getHoldCount() == 1 && fileLock != null) {
				while (true) {
					// Keeps calling release while the file lock reports valid, logging any
					// exception, then clears the field so the next outermost lock takes a fresh
					// one.
					if (fileLock.isValid()) {
						try {
							fileLock.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
				fileLock = null;
			} else {
			}
			// The in-process lock is released last, so no other thread can start the file locking
			// until the file lock is gone.
			lock.unlock();
		}
	}
}
