package com.ralvivan.support.porting;

import android.content.Context;

import java.util.Set;

/**
 * What one board does for SystemOper: power of the functions, the network card, PPPoE/DHCP, GPS,
 * serial port paths and the barcode and IoT handles. Each product maps to one implementation in
 * the SystemOper constructor.
 */
interface ISystemControl {

	void modemPowerOn();

	void modemPowerOff();

	void ponPowerOn();

	void ponPowerOff();

	void redLightOn();

	void redLightOff();

	void cableTesterOn();

	void cableTesterOff();

	void lookforOn();

	void lookforOff();

	void dmmPowerOn();

	void dmmPowerOff();

	void fsmPowerOn();

	void fsmPowerOff();

	void onuPowerOn(SystemOper.ONUPinType pinType);

	void onuPowerOff(SystemOper.ONUPinType pinType);

	void gpioCpu2On();

	void gpioCpu2Off();

	void routerPowerOn();

	void routerPowerOff();

	void telePhoneOn0();

	void telePhoneOn1();

	void telePhoneOff();

	String telephoneSerialPortPath();

	int telephoneBaudRate();

	boolean isTelephoneMicNeedPowerOn();

	void startNetcard();

	void stopNetcard();

	boolean checkEth0Powered();

	void startDHCP();

	void dropDHCP();

	void setPPPoEParams(String userName, String password);

	int startPPPoEDial(String userName, String password);

	void startPPPoEDial();

	void stopPPPoEDial();

	/** @return 1 拨号成功, 2 拨号中, 3 未拨号 */
	int checkPPPoEState();

	int getPPPoEError();

	String[] getPppoeUserNameAndPassword();

	void pppoePicState(Context context, boolean b);

	void netcardPicState(Context context, boolean b);

	boolean isModemPowered();

	boolean isONUPowered();

	void onWakeUp();

	void onSystemBootCompleted(Context context);

	boolean openGPS(Context context);

	boolean closeGPS(Context context);

	boolean isGPSOpened(Context context);

	Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function);

	String cableTesterSerialPortPath();

	String ponSerialPortPath();

	SystemOper.BarcodeScannerHandle getBarcodeScannerHandle();

	/**
	 * The IoT handles of this board; an accessor of a handle the board lacks throws
	 * IllegalAccessError.
	 */
	SystemOper.IotHandles getIotHandles();
}
