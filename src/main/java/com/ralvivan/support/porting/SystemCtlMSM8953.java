/*
 * Controls this board's power and signal-routing lines so that measurement and network functions
 * can be switched on and off without clashing, and passes Ethernet, DHCP and PPPoE tasks to a
 * local-socket service. Each public on/off call goes to a FunctionPowerStatement constant, which
 * checks FunMutexTable for conflicting functions already held, takes a per-function mutex, and
 * then writes the pin levels from its row to control nodes through Pin8953. Every check and pin
 * change runs inside the shared CheckLocker, which serialises threads with a reentrant lock and
 * processes with a file lock, so a collision check and the lock that follows it cannot be split by
 * another caller. A function is obtained before its pins are driven and relinquished after they
 * are lowered.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType;
import com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps;
import com.ralvivan.support.porting.SystemOper.Function;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Msm8953平台系统控制
 */
class SystemCtlMSM8953 extends AbstractSystemControl {
    private static final String TAG = SystemCtlMSM8953.class.getName();
    /**
     * One locker shared by every FunctionPowerStatement in the process. Creating it during class
     * initialisation also makes sure the lock file exists before the first check.
     */
    private static final CheckLocker checkLocker = new CheckLocker();

    /**
     * Scanner handle for this board. Scanner power, trigger and serial port are not driven here,
     * so those calls throw UnsupportedOperationException, and only ownership is managed, through
     * the Barcode power statement. Barcode's row leaves every pin untouched and has no
     * FunMutexTable entries, so only its own mutex can make obtaining it fail.
     */
    private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {

        // Fixed build configuration. The model cannot be changed, so the setter throws, and
        // refresh has nothing to reload.
        SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration barcodeBuildConfiguration = new SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration() {

            @Override
            public SystemOper.BarcodeScannerHandle.BarcodeModel barcodeModel() {
                return SystemOper.BarcodeScannerHandle.BarcodeModel.SE2100;
            }

            @Override
            public void barcodeModel(SystemOper.BarcodeScannerHandle.BarcodeModel barcodeModel) {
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

        private boolean isUntriggNeed = true;

        @Override
        public String serialportName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int serialportBandrate() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void powerOn() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void powerOff() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void trigOn() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void trigOff() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Set<SystemOper.Function> obtainOrCollision() {
            // An empty set means the scanner is obtained. On failure the colliding functions are
            // returned, or Barcode itself when another holder keeps it.
            if (FunctionPowerStatement.Barcode.obtain()) {
                return new HashSet<SystemOper.Function>();
            }
            return collisionsOrItself(SystemOper.Function.Barcode);
        }

        @Override
        public boolean isObtainedHere() {
            return FunctionPowerStatement.Barcode.isObtainedHere();
        }

        @Override
        public void relinquish() {
            FunctionPowerStatement.Barcode.relinquish();
        }

        @Override
        public SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration barcodeBuildConfiguration() {
            return barcodeBuildConfiguration;
        }
    };

    @Override
    public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
        return barcodeScannerHandle;
    }

    /**
     * Maps the public Function to its power statements, gathers each one's collision set and maps
     * the results back to Function values. An empty result means the function can be obtained now
     * or is already held by this process. A Function with no power statement also yields an empty
     * set.
     */
    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
        HashSet<SystemOper.Function> runningFunctions = new HashSet<SystemOper.Function>();
        for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
            if (f.statementedFunction == function) {
                for (FunctionPowerStatement ff : FunctionPowerStatement.checkCollisionWith(f)) {
                    runningFunctions.add(ff.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(runningFunctions);
    }

    @Override
    public void dmmPowerOn() {
        FunctionPowerStatement.Dmm.takeEffectOn();
    }

    @Override
    public void dmmPowerOff() {
        FunctionPowerStatement.Dmm.takeEffectOff();
    }

    /**
     * True when either ONU variant's mutex is held by any process, not only this one, because
     * isObtained ignores the owner.
     */
    @Override
    public boolean isONUPowered() {
        return (FunctionPowerStatement.Onu2Pin.isObtained() || FunctionPowerStatement.Onu.isObtained());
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

    /**
     * A pin type not listed in the switch is ignored, here and in onuPowerOff.
     */
    @Override
    public void onuPowerOn(SystemOper.ONUPinType onuPinType) {
        switch (onuPinType) {
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOn();
                break;
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOn();
                break;
        }
    }

    @Override
    public void onuPowerOff(SystemOper.ONUPinType onuPinType) {
        switch (onuPinType) {
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOff();
                break;
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOff();
                break;
        }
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

    /**
     * The cable tester shares the PON serial port. The Pon and CableTester rows both drive
     * UART_SEL1 high and UART_SEL2 low.
     */
    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }

    @Override
    public int telephoneBaudRate() {
        return 115200;
    }

    @Override
    public String telephoneSerialPortPath() {
        return "/dev/ttyMSM2";
    }

    /**
     * takeEffectOn obtains the Telephone flag and drives its whole row, then startPhone0 rewrites
     * only ADSL_EN. telePhoneOn1 neither obtains the flag nor checks collisions, so it relies on
     * this call having obtained it first.
     */
    @Override
    public void telePhoneOn0() {
        FunctionPowerStatement.Telephone.takeEffectOn();
        FunctionPowerStatement.Telephone.startPhone0();
    }

    /**
     * Drives every Telephone pin except ADSL_EN and takes no mutex. telePhoneOff later lowers the
     * row's pins and releases the flag.
     */
    @Override
    public void telePhoneOn1() {
        FunctionPowerStatement.Telephone.startPhone1();
    }

    @Override
    public void telePhoneOff() {
        FunctionPowerStatement.Telephone.takeEffectOff();
    }

    @Override
    public boolean isTelephoneMicNeedPowerOn() {
        return true;
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    /**
     * sendBroadcast returns without waiting for receivers, so the result is whatever the GPS
     * provider reports at the moment of the check, which may still be the old state.
     */
    @Override
    public boolean openGPS(Context cxt) {
        Intent mIntent = new Intent("senter.system.action.OPEN_GPS");
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        cxt.sendBroadcast(mIntent);
        return isGPSOpened(cxt);
    }

    /**
     * As with openGPS, this is true only if the provider already reads as disabled when it is
     * checked.
     */
    @Override
    public boolean closeGPS(Context cxt) {
        Intent mIntent = new Intent("senter.system.action.CLOSE_GPS");
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        cxt.sendBroadcast(mIntent);
        return !isGPSOpened(cxt);
    }


    @Override
    public boolean isGPSOpened(Context cxt) {
        LocationManager alm = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Any running DHCP processes are asked to stop before a new one is started. The boolean
     * results of both requests are ignored, so failures show only as printed stack traces.
     */
    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlST327V5", "startDHCP in");
        stopAllDhcpProcess();
        startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    /**
     * Reads the stored account with a shell cat and parses the first line as four
     * whitespace-separated tokens: user, name, password, secret. The keywords match regardless of
     * case. Returns null when there is no output, when the line lacks the word user, or when it
     * has another shape. For example "user u1 password p1" gives {"u1", "p1"}, while "user u1
     * password" has three tokens and gives null.
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        String[] usernameAndPassword = new String[]{"", ""};

        String s = "cat /data/aimInfo";
        List<String> information = CommunicateShell.postShellComm(s);
        // Drops leading output lines that echo the command itself, so the first remaining line is
        // the file content.
        while (information.size() > 0 && (information.get(0).contains(s))) {
            information.remove(0);
        }
        if (information.size() == 0) {
            return null;
        }
        String inf = information.get(0);
        if (inf==null) {
            return null;
        }
        if (!inf.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Collapsing runs of whitespace lets tabs or double spaces separate tokens. Leading
        // whitespace still becomes one space, so " user a password b" splits into five tokens with
        // an empty first one and is rejected.
        inf = inf.replaceAll("\\s+", " ");
        String[] spiltInf = inf.split(" ");


        if (spiltInf.length != 4) {
            return null;
        }
        if (!spiltInf[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        usernameAndPassword[0] = spiltInf[1];
        if (!spiltInf[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        usernameAndPassword[1] = spiltInf[3];
        return usernameAndPassword;
    }

    @Override
    public void stopPPPoEDial() {
        stopPPPoE();
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    /**
     * Dialing without arguments does nothing. The two-argument overload sends the request.
     */
    @Override
    public void startPPPoEDial() {
    }

    /**
     * Asks the local-socket service to bring Ethernet up and reports the reply's ok flag. An
     * IOException from the request is printed and becomes false. startNetcard and stopNetcard
     * discard this result.
     */
    private boolean enableEthernet() {
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.enableEthernet);
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 15000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean disableEthernet() {
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.disableEthernet);
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same request pattern as enableEthernet with the startDHCP operation, and returns
     * false on IOException.
     */
    private boolean startDhcpProcess() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.startDHCP);
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10000);
            return resultBean.isOk();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopAllDhcpProcess() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.stopDHCP);
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other requests, this returns the reply's message code rather than an ok flag, and
     * it passes a larger third argument (100000) than the others. An IOException is printed and
     * reported as the fixed code -239.
     */
    @Override
    public int startPPPoEDial(String username, String password) {
        SenterLog.v("SystemCtlST327V5", "startPPPoE in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.startPPPoE);
            bean.setInnerPpPoEAccount(new InnerPPPoEAccount(username, password));
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 100000);
            return resultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }

    }

    /**
     * Uses the same request pattern as disableEthernet with the stopPPPoE operation. Its result is
     * discarded by stopPPPoEDial.
     */
    private boolean stopPPPoE() {
        SenterLog.v("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperationType.stopPPPoE);
            OperateResultBean resultBean = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10000);
            return resultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * <P>枚举功能电源前提</P>
     */
    private enum FunctionPowerStatement {
        /**
         * Each constant lists one Ps per Pin8953, in the order given in the trailing comments,
         * followed by the mutex flag name. Ps.l pins are written 1 on turn-on and 0 on turn-off,
         * unless another running function also marks them l. Ps.o pins are written 0 on turn-on
         * and left alone on turn-off. Ps.x pins are never touched. For example, Pon writes OPT_EN,
         * UART_IC_PWR_EN and UART_SEL1 to 1 and UART_SEL2 to 0.
         */
        Pon(Function.Pon,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.o, Ps.x, Ps.x, "Pon"), //UART_SEL2,USB_SEL,USB_SS_EN

        CableTester(Function.CableTester,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.o, Ps.l, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.l, Ps.l,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.o, Ps.x, Ps.x, "CableTester"),//UART_SEL2,USB_SEL,USB_SS_EN

        RedLight(Function.RedLight,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "RedLight"),//UART_SEL2,USB_SEL,USB_SS_EN

        Lookfor(Function.Lookfor,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.o, Ps.l, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Lookfor"),//UART_SEL2,USB_SEL,USB_SS_EN


        /**
         * Xdsl's row is used only on turn-off and in the shared-pin check. Turn-on uses the fixed
         * sequence in takeDslEffectOn instead.
         */
        Xdsl(Function.Xdsl,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.o, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.o,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.l, Ps.x, Ps.x, "Xdsl"),//UART_SEL2,USB_SEL,USB_SS_EN


        Onu(Function.Onu,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Onu3Pin"),//UART_SEL2,USB_SEL,USB_SS_EN

        Onu2Pin(Function.Onu2Pin,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x, Ps.l,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Onu2Pin"),//UART_SEL2,USB_SEL,USB_SS_EN

        Telephone(Function.Telephone,
                Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Telephone"),//UART_SEL2,USB_SEL,USB_SS_EN

        Dmm(Function.Dmm,
                Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Dmm"),//UART_SEL2,USB_SEL,USB_SS_EN

        /**
         * Tdr has the same pin row and flag name as Dmm, so takeEffectOffTemporary treats the two
         * as one holder when deciding which shared pins to keep.
         */
        Tdr(Function.Tdr,
                Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Dmm"),//UART_SEL2,USB_SEL,USB_SS_EN

        Barcode(Function.Barcode,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//5IN1_EN,5IN1_GPIO,5IN_BAT_EN,ADSL_5V_EN,ADSL_CL_EN,ADSL_EN,BACK_5V_EN,
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//BACK_GPIO1,BACK_GPIO2,BAT_BACK_EN,DSL_VBAT_EN,GPIO_REDLIGHT,LAN1_3V3_EN,ONU_BAT_EN
                Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,//OPT_EN,SENTER_ADSL_AUDIO_SEL,SENTER_GPS_EN,TRACKER_EN,TRACKER_PWR_EN,UART_IC_PWR_EN,UART_SEL1,
                Ps.x, Ps.x, Ps.x, "Barcode");//UART_SEL2,USB_SEL,USB_SS_EN

        /**
         * Mutex named after flagName. Its lock state is what isObtained, isObtainedHere and
         * isObtainedByOther report.
         */
        private final MockMutexByLsc __protectionMutex;
        private final String flagName;
        /**
         * Pin levels for this function, one entry per Pin8953. It is filled once in the
         * constructor and only read afterwards.
         */
        private final Map<Pin8953, Ps> pinsStates = new HashMap<Pin8953, Ps>();
        private final Function statementedFunction;
        FunctionPowerStatement(Function statementedFunction,
                               Ps states5In1En, Ps states5In1Gpio, Ps states5InBatEn, Ps stateAdsl5vEn, Ps stateAdslClEn, Ps stateAdslEn, Ps stateBack5vEn,
                               Ps stateBackGpio1, Ps stateBackGpio2, Ps stateBatBackEn, Ps stateDslVbatEn, Ps stateGpioRedlight, Ps stateLan1_3v3En, Ps stateOnuBatEn,
                               Ps stateOptEn, Ps stateSenterAdslAudioSel, Ps stateSenterGpsEn, Ps stateTrackerEn, Ps stateTrackerPwrEn, Ps stateUartIcPwrEn,
                               Ps stateUartSel1, Ps stateUartSel2, Ps stateUsbSel, Ps stateUsbSsEn, String flagName) {
            this.statementedFunction = statementedFunction;

            pinsStates.put(Pin8953._5IN1_EN, states5In1En);
            pinsStates.put(Pin8953._5IN1_GPIO, states5In1Gpio);
            pinsStates.put(Pin8953._5IN_BAT_EN, states5InBatEn);
            pinsStates.put(Pin8953.ADSL_5V_EN, stateAdsl5vEn);
            pinsStates.put(Pin8953.ADSL_CL_EN, stateAdslClEn);
            pinsStates.put(Pin8953.ADSL_EN, stateAdslEn);
            pinsStates.put(Pin8953.BACK_5V_EN, stateBack5vEn);
            pinsStates.put(Pin8953.BACK_GPIO1, stateBackGpio1);
            pinsStates.put(Pin8953.BACK_GPIO2, stateBackGpio2);
            pinsStates.put(Pin8953.BAT_BACK_EN, stateBatBackEn);
            pinsStates.put(Pin8953.DSL_VBAT_EN, stateDslVbatEn);
            pinsStates.put(Pin8953.GPIO_REDLIGHT, stateGpioRedlight);
            pinsStates.put(Pin8953.LAN1_3V3_EN, stateLan1_3v3En);
            pinsStates.put(Pin8953.ONU_BAT_EN, stateOnuBatEn);
            pinsStates.put(Pin8953.OPT_EN, stateOptEn);
            pinsStates.put(Pin8953.SENTER_ADSL_AUDIO_SEL, stateSenterAdslAudioSel);
            pinsStates.put(Pin8953.SENTER_GPS_EN, stateSenterGpsEn);
            pinsStates.put(Pin8953.TRACKER_EN, stateTrackerEn);
            pinsStates.put(Pin8953.TRACKER_PWR_EN, stateTrackerPwrEn);
            pinsStates.put(Pin8953.UART_IC_PWR_EN, stateUartIcPwrEn);
            pinsStates.put(Pin8953.UART_SEL1, stateUartSel1);
            pinsStates.put(Pin8953.UART_SEL2, stateUartSel2);
            pinsStates.put(Pin8953.USB_SEL, stateUsbSel);
            pinsStates.put(Pin8953.USB_SS_EN, stateUsbSsEn);
            this.flagName = flagName;
            // The mutex name comes from flagName, so statements that share a flag name, such as
            // Dmm and Tdr, get mutexes built with the same name.
            this.__protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + flagName);
            // The exception is thrown while the enum initialises, so any first use of
            // FunctionPowerStatement then fails rather than running with a pin that has no level.
            if (pinsStates.size() != Pin8953.values().length) {//防止后期扩展但忘记修改
                throw new IllegalArgumentException();
            }
        }

        /**
         * 检测当前功能及检测制定功能是否产生冲突,只会检查当前被激活的功能，如果指定功能未被激活同样会返回列表以告知哪些功能是与这个功能冲突的；否则功能被激活后以这个功能已经上电保持而不会报告与它产生冲突的功能 ；
         * Check whether the current function and specify function conflict with each other.Check only when the current function are activated;
         * @param function
         * @return 功能列表，list size == collisioned power statement, 如果返回0（Set.size()==0），则表示无功能电源使用冲突，否则返回list中列出的功能列表会与指定功能引起冲突
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement function) {
            // Returns the statements, held by any process, that the table marks false
            // (conflicting) against the given one. Pairs marked true, or absent from the table,
            // never collide, so Tdr and Barcode, which have no table rows, always get an empty
            // set. For example, with Lookfor held anywhere, checking Xdsl returns {Lookfor}.
            HashSet<FunctionPowerStatement> functionPowerStatements = new HashSet<FunctionPowerStatement>();
            try {
                checkLocker.lock();
                if (function.isObtainedHere()) {//如果功能已激活，则不会报告冲突
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                // Copied so the loop works on a private map. A statement without a row maps to an
                // empty map, not null, because the table's static block pre-fills an entry for
                // every constant.
                HashMap<FunctionPowerStatement, Boolean> mat = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable.getMutexInfo().get(function));
                for (FunctionPowerStatement f : mat.keySet()) {//Check collision with each obtained flag,if a flag is already activated
                    Boolean mutex = mat.get(f);
                    //mutex==null means error


                    if (mutex == null) {
                        continue;
                    }
                    if (mutex) {
                        continue;
                    }
                    // A function can list itself as conflicting, as Onu does. Since holding it
                    // here already returned early, a self-entry reports the function as colliding
                    // when another process holds it.
                    if (f == function && f.isObtainedHere()) {
                        continue;
                    }
                    // isObtained counts a hold by any process, including this one, so a
                    // conflicting function started earlier in this process also blocks.
                    if (f.isObtained()) {
                        functionPowerStatements.add(f);
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(functionPowerStatements);
        }

        /**
         * Snapshot of every statement whose mutex is currently held by any process. It is used to
         * decide which shared pins must stay on.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            HashSet<FunctionPowerStatement> functionPowerStatements = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement functionPowerStatement : values()) {
                if (functionPowerStatement.isObtained()) {
                    functionPowerStatements.add(functionPowerStatement);
                }
            }
            return Collections.unmodifiableSet(functionPowerStatements);
        }


        /**
         * 激活此功能所需要的电源设备且不关闭功能需要的辅助设备，如LAN1_3V3_EN:此功能所使用的电源设备,即能进行电源控制的硬件
         * Activation needs the hardware device do not close on power device and auxiliary function;
         */
        public synchronized void takeEffectOn() {
            // Obtains the function first if this process does not hold it yet, and throws
            // IllegalStateException when a collision or the mutex blocks it, so no pin changes for
            // a function that could not be claimed. Calling it again while the function is held
            // skips the check and just rewrites the pins.
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
                if (!isObtainedHere()) {
                    boolean isSuccess = obtain();
                    if (!isSuccess) {
                        throw new IllegalStateException();
                    }
                }
                if (statementedFunction == Function.Xdsl) {
                    takeDslEffectOn();
                } else {
                    // Pins are written in Pin8953 declaration order. x entries are skipped, so
                    // pins raised by other running functions stay as they are.
                    for (Pin8953 p : Pin8953.values()) {
                        Ps ps = pinsStates.get(p);
                        if (ps == Ps.l) {
                            p.enable(true);
                        } else if (ps == Ps.o) {
                            p.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Called only from takeEffectOn with checkLocker held. Pins outside these six keep their
         * current levels.
         */
        private void takeDslEffectOn() {
            Pin8953.UART_IC_PWR_EN.enable(true);// The transformation of uart function
            Pin8953.ADSL_5V_EN.enable(true);
            Pin8953.DSL_VBAT_EN.enable(true);
            Pin8953.UART_SEL1.enable(false);
            Pin8953.UART_SEL2.enable(true);
            Pin8953.SENTER_ADSL_AUDIO_SEL.enable(true);
        }


        /**
         * 关闭此功能的电源和关闭此功能的辅助设备，并归还电源占用
         */
        public synchronized void takeEffectOff() {
            // Lowers the function's own pins first and then releases its mutex, both within one
            // hold of checkLocker. No other caller can therefore obtain a conflicting function
            // between the two steps while the pins are still on.
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
                takeEffectOffTemporary();
                relinquish();
            } finally {
                checkLocker.release();
            }

        }


        /**
         * 如果没有其他正在被使用的设备且本设备处于被使用状态则关闭此功能所需要的电源设备，即关闭此功能固有电源，如LAN1_3V3_EN.
         * 如果此电源被其他功能使用则电源设备不被关闭.注意原理图变更后需要修改此函数
         * if there are no running function's hardware for the function,turn off the power,which is function's on power device
         */
        public synchronized void takeEffectOffTemporary() {
            try {
                checkLocker.lock();
                // Without a hold in this process, the method only prints a stack trace and
                // returns, leaving every pin unchanged.
                if (!isObtainedHere()) { //error call
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Copied into a mutable set because the snapshot is unmodifiable and entries are
                // removed below.
                Set<FunctionPowerStatement> runningPowerU = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
                // A statement under this same flag (Tdr under Dmm's) shows as running only through
                // this hold.
                for (FunctionPowerStatement s : values()) {
                    if (s.flagName.equals(flagName)) {
                        runningPowerU.remove(s);
                    }
                }

                // Only pins marked l are lowered. o pins stay low and x pins are untouched, and an
                // l pin stays on while any other running function's row also marks it l. For
                // example, turning Onu off while Xdsl is held keeps ADSL_5V_EN and DSL_VBAT_EN on,
                // since Xdsl marks both l. ONU_BAT_EN is lowered unless Onu2Pin is also held.
                for (Pin8953 f : Pin8953.values()) {
                    Ps ps = pinsStates.get(f);
                    if (ps == Ps.l) {
                        boolean isOtherUsed = false;
                        for (FunctionPowerStatement s : runningPowerU) {
                            if (s.pinsStates.get(f) == Ps.l) {
                                isOtherUsed = true;
                                break;
                            }
                        }
                        if (!isOtherUsed) {
                            f.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
        }


        /**
         * 查找处理列表中是否有与当前功能产生冲突，如果不产生冲突则激活当前功能
         *
         * @return 是否执行激活功能操作
         */
        public synchronized boolean obtain() {
            // Returns true when this process now holds the function. It returns false if any
            // conflicting function is held. Otherwise it returns the result of taking the mutex,
            // or true at once if this process already holds it. The collision check and the mutex
            // take share one checkLocker hold, so no other caller can obtain a conflicting
            // function in between.
            boolean isSuccess;
            try {
                checkLocker.lock();
                Set<FunctionPowerStatement> collisionFunc = checkCollisionWith(this);
                if (collisionFunc.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (FunctionPowerStatement f : collisionFunc) {
                        sb.append(' ').append(f.name());
                    }
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                    return false;
                }

                if (__protectionMutex.isLockedHere()) {
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                } else {
                    SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                    isSuccess = __protectionMutex.relock();
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + isSuccess);
                    return isSuccess;
                }
                return true;
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 判断电源设备标识是否被其他进程所使用
         *
         * @return boolean
         */
        public synchronized boolean isObtainedByOther() {
            // Reports whether another process holds this function's mutex. Like the other queries,
            // it reads under checkLocker.
            try {
                checkLocker.lock();
                return (__protectionMutex.isLockedByOther());
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 判断电源设备标识是否被锁定
         *
         * @return boolean
         */
        public boolean isObtained() {
            // True if any process, this one included, holds the mutex. The answer is a snapshot
            // and can change once checkLocker is released.
            try {
                checkLocker.lock();
                return (__protectionMutex.isLocked());
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 判断电源设备标识是否被本进程锁定
         *
         * @return boolean
         */
        public boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return (__protectionMutex.isLockedHere());
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 归还此电源设备的控制权，即互斥锁的释放
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                // Only a hold owned by this process is released. Calling this when the function is
                // free or held elsewhere does nothing.
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Applies the row to ADSL_EN alone, the pin at declaration index 5. The loop skips every
         * other index and returns after that one.
         */
        private void startPhone0() {
            for (int z = 0, l = Pin8953.values().length; z < l; z++) {
                if (z != 5) {
                    continue;
                }
                Pin8953 f = Pin8953.values()[z];
                Ps ps = pinsStates.get(f);
                if (ps == Ps.l) {
                    f.enable(true);
                } else if (ps == Ps.o) {
                    f.enable(false);
                }
                return;
            }
        }

        /**
         * Complement of startPhone0: applies the row to every pin except index 5 (ADSL_EN). For
         * Telephone this writes 1 to 5IN1_EN through ADSL_CL_EN, SENTER_ADSL_AUDIO_SEL and
         * TRACKER_EN.
         */
        private void startPhone1() {
            for (int i = 0, l = Pin8953.values().length; i < l; i++) {
                if (i != 5) {
                    Pin8953 f = Pin8953.values()[i];
                    Ps ps = pinsStates.get(f);
                    if (ps == Ps.l) {
                        f.enable(true);
                    } else if (ps == Ps.o) {
                        f.enable(false);
                    }
                }
            }
        }

        /**
         * 开启或关闭某功能电源时所需要的检测工作默认需在checkLocker锁中完成，如果调用者没有在锁中加以保护则无法保证检测后所产生的结果，可能会应为中断或延时而引起功能间的冲突
         */
        private enum FunMutexTable {
            /**
             * 相应位置上冲突为0，未冲突为1，8表示此处不填写
             * 基于如下序列排序<br>
             * <lu>
             * <li>Onu      Onu1
             * <li>Onu2Pin  Onu2
             * <li>CableTester   CableTester
             * <li>Pon      Pon
             * <li>RedLight RedLight
             * <li>Telephone    Telephone
             * <li>Dmm      Dmm
             * <li>Lookfor  Light
             * <li>Xdsl     Modem
             * </lu>
             */
            P1(Xdsl,
                    8, 8, 8, 8, 8, 8, 8, 0),
            P2(Lookfor,
                    8, 8, 8, 8, 8, 8, 0, 0),
            P3(Dmm,
                    8, 8, 8, 8, 8, 0, 0, 0),
            P4(Telephone,
                    8, 8, 8, 8, 0, 0, 0, 0),
            P5(RedLight,
                    8, 8, 8, 0, 1, 1, 1, 1),
            P6(Pon,
                    8, 8, 0, 1, 1, 1, 1, 1),
            P7(CableTester,
                    8, 0, 0, 1, 1, 1, 1, 1),
            P8(Onu,
                    0, 1, 1, 1, 1, 1, 1, 0);
            /**
             * Symmetric conflict map. For each statement it holds the statements it was paired
             * with and whether each pair may run together (true) or conflicts (false). Statements
             * without a row, such as Tdr and Barcode, map to an empty map.
             */
            public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            static {
                HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> tmpInfo = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                // Column order for the row values, matching the list in the table's doc comment.
                // Rows hold eight values, so only the first eight entries act as columns and Xdsl
                // never appears as a column. Xdsl's only entry, Lookfor, comes from its own row.
                FunctionPowerStatement[] orderFuncs = new FunctionPowerStatement[]{Onu, Onu2Pin, CableTester, Pon, RedLight, Telephone, Dmm, Lookfor, Xdsl};
                // 派发排序
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    tmpInfo.put(f, new HashMap<FunctionPowerStatement, Boolean>());
                }
                for (FunMutexTable fu : FunMutexTable.values()) {
                    FunctionPowerStatement functionPowerStatement = fu.functionPowerStatement;
                    int[] fs = fu.fs;
                    // Each value pairs the row's statement with the column's statement and is
                    // written in both directions, so a row also fills entries in the other
                    // statement's map. When two rows fill the same pair, the row declared later
                    // wins. For example, P1's last value 0 makes Xdsl and Lookfor conflict in both
                    // maps.
                    for (int i = 0; i < fs.length; i++) {//每个FunctionPowerStatement依次对照
                        Boolean b;
                        if (fs[i] == 0) {
                            b = false;
                        } else {
                            if (fs[i] == 1) {
                                b = true;
                            } else {
                                if (fs[i] == 8) {//不填充
                                    continue;
                                } else {
                                    // Any value other than 0, 1 or 8 makes class initialisation
                                    // fail.
                                    throw new IllegalArgumentException();
                                }
                            }
                        }
                        tmpInfo.get(functionPowerStatement).put(orderFuncs[i], b);
                        tmpInfo.get(orderFuncs[i]).put(functionPowerStatement, b);
                    }
                }
                // Each inner map is wrapped in an unmodifiable view only after all rows are
                // written, since the loop above needs to write into them.
                for (FunctionPowerStatement fff : FunctionPowerStatement.values()) {
                    tmpInfo.put(fff, Collections.unmodifiableMap(tmpInfo.get(fff)));
                }
                info = Collections.unmodifiableMap(tmpInfo);
            }

            private final FunctionPowerStatement functionPowerStatement;
            private final int[] fs;

            FunMutexTable(FunctionPowerStatement functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }


            /**
             * {@link FunMutexTable#info}
             *
             * @return
             */
            public synchronized static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }
        }

    }

    /**
     * Each constant names one control node under /sys/senter_ctrl/. Reads and writes go through
     * BusyBox helpers on the full path.
     */
    private enum Pin8953 implements IPin {
        _5IN1_EN("/sys/senter_ctrl/", "5in1_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        ADSL_5V_EN("/sys/senter_ctrl/", "adsl_5v_en"),
        ADSL_CL_EN("/sys/senter_ctrl/", "adsl_cl_en"),
        ADSL_EN("/sys/senter_ctrl/", "adsl_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DSL_VBAT_EN("/sys/senter_ctrl/", "dsl_vbat_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        ONU_BAT_EN("/sys/senter_ctrl/", "onu_bat_en"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SENTER_ADSL_AUDIO_SEL("/sys/senter_ctrl/", "senter_adsl_audio_sel"),
        SENTER_GPS_EN("/sys/senter_ctrl/", "senter_gps_en"),
        TRACKER_EN("/sys/senter_ctrl/", "tracker_en"),
        TRACKER_PWR_EN("/sys/senter_ctrl/", "tracker_pwr_en"),
        UART_IC_PWR_EN("/sys/senter_ctrl/", "uart_ic_pwr_en"),
        UART_SEL1("/sys/senter_ctrl/", "uart_sel1"),
        UART_SEL2("/sys/senter_ctrl/", "uart_sel2"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en");

        private final String identificationByName;
        private final String gpioNodeName;


        Pin8953(String dirPath, String gpioNodeName) {
            this.identificationByName = dirPath + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        public synchronized String getFullPathName() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // The pin counts as enabled only when the node reads exactly "1" (case ignored). Any
            // other returned text counts as disabled.
            return "1".equalsIgnoreCase(BusyBox.cat(getFullPathName()));
        }

        @Override
        public synchronized void enable(boolean enable) {
            // Writes 1 or 0 to the node. Whether the write took effect is not checked here.
            BusyBox.echo(enable ? "1" : "0", getFullPathName());
        }
    }

    /**
     * Mutual exclusion across threads and processes for every power-statement check and change.
     * The static fair ReentrantLock admits one thread at a time and allows nested lock calls from
     * that thread. Its first hold also takes an exclusive FileLock on a shared file, so other
     * processes using the same file wait too. lock and release must be paired, as every caller in
     * this class does with try/finally.
     */
    private final static class CheckLocker {
        /**
         * Fair ordering, so waiting threads get the lock in arrival order.
         */
        private final static ReentrantLock lock = new ReentrantLock(true);
        /**
         * The file serves only as the target of the file lock, and nothing is written to it.
         */
        private final static File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));

        private FileOutputStream fileOutputStream;
        private FileChannel fileChannel;
        private FileLock fileLock;

        /**
         * Only makes sure the file exists. The stream and channel are opened lazily on the first
         * lock.
         */
        CheckLocker() {
            checkFile();
        }

        /**
         * Creates the directory and file through shell commands when the file is missing, and
         * widens permissions when it cannot be written. Shell results are not checked. A remaining
         * problem shows up later as an IOException in lock, which then retries.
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
            lock.lock();//Ensure one thread at a time;

            if (lock.getHoldCount() == 1) {//Ensure one process at a time
                // A non-null fileLock at the first hold means an earlier release did not clear it,
                // and that state is rejected.
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // FileChannel is an interruptible channel: blocking in lock() on an interrupted
                // thread closes the channel and throws ClosedByInterruptException. The interrupt
                // flag is therefore cleared before the wait and restored once the lock is held, so
                // an interrupt delays locking instead of breaking it.
                boolean _i_state = Thread.interrupted();
                // retry until the file lock is acquired
                while (true) {
                    try {
                        if (fileOutputStream == null) {
                            fileOutputStream = new FileOutputStream(file);   /*导出字符文件 FileNotFoundException */
                        }

                        if (fileChannel == null || !fileChannel.isOpen()) {
                            fileChannel = fileOutputStream.getChannel(); /*获取通道，io 上获得的通道是只能写的  */
                        }
                        // Blocks until no other process holds a lock on this file. An exclusive
                        // lock needs a writable channel, which the FileOutputStream provides.
                        fileLock = fileChannel.lock();  //Block

                        if (_i_state) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // This block also runs after a successful return, but fileLock is set then
                        // and nothing happens. On failure the stream and channel are closed and
                        // dropped, so the next pass reopens the file, re-creating it first if it
                        // was deleted and waiting 100 ms. An interrupt seen during the wait is
                        // remembered and restored after success.
                        if (fileLock == null) {
                            checkFile();  //判断文件是否存在，为防止被删除
                            SystemClock.sleep(100);
                            if (Thread.interrupted()) {
                                _i_state = true;
                            }
                            try {
                                if (fileChannel != null) {
                                    fileChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileChannel = null;
                            try {
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileOutputStream = null;
                        }
                    }
                }
            }
        }

        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            // Both checks turn a release without a matching lock on this thread into an
            // IllegalStateException, rather than unlocking another thread's hold.
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // Only the outermost release gives up the file lock, and nested releases just drop one
            // hold count. The loop keeps retrying and does not continue until the file lock
            // reports invalid.
            if (lock.getHoldCount() == 1) {
                if (fileLock != null) {
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileLock = null;
                }
            }
            // The thread lock is released last, so another thread in this process can start taking
            // the file lock only after it has been given up.
            lock.unlock();
        }
    }


}
