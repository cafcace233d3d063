/*
 * Static power-down calls, one per function: the speed module, the ONU and the network card, each
 * passing straight to SystemOper or NCardManager.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.support.netmanage.NCardManager;
import com.ralvivan.support.porting.SystemOper;

/**
 * 各功能断电的对外接口。
 */
public final class StPowerMnger {

    /** 测速模块断电：路由与CPU2 */
    public static void speedTestFuncPowerShutdown() {
        // Router power goes off first, then the CPU2 GPIO.
        SystemOper.getInstance().RouterPowerOff();
        SystemOper.getInstance().gpioCpu2Off();
    }

    /** ONU断电（两针与三针） */
    public static void onuFuncPowerShutdown() {
        // Both pin types are switched off whichever one the ONU uses.
        SystemOper.getInstance().onuPowerOff(SystemOper.ONUPinType.ONU2Pin);
        SystemOper.getInstance().onuPowerOff(SystemOper.ONUPinType.ONU3Pin);
    }

    /** 网卡断电 */
    public static void netcardFuncPowerShutdown() {
        NCardManager.NCardDisable();
    }
}
