/*
 * Controls an MSM8937 board's measurement and network functions by writing sysfs GPIO nodes, and
 * forwards Ethernet, DHCP and PPPoE requests to a local-socket service. Most on/off calls go to a
 * FunctionPowerStatement constant. That constant checks a symmetric conflict table, obtains its
 * own mutex, then drives high or low each pin its row marks l or o. Turning a function off lowers
 * only the pins that no other obtained function still marks l, and then gives up the mutex. All
 * checks and pin changes run under one CheckLocker, which pairs an in-process fair reentrant lock
 * with an exclusive lock on a shared file, so they are serialised between threads and between
 * processes. A barcode-scanner handle drives the scanner's power and trigger nodes and claims the
 * Barcode function the same way.
 */
package com.ralvivan.support.porting;

import static com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps.l;
import static com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps.o;
import static com.ralvivan.support.porting.AbstractSystemControl.IPin.Ps.x;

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

/**
 * MSM8937 平台的系统控制：各功能对应的管脚状态以及功能之间的互斥关系。
 *
 * @see AbstractSystemControl
 */

class SystemCtlMSM8937 extends AbstractSystemControl {

    private final static String TAG = SystemCtlMSM8937.class.getName();
    /**
     * Single instance used by every FunctionPowerStatement method; its construction runs checkFile
     * once, creating the lock file through the shell when it is missing.
     */
    private static final CheckLocker checkLocker = new CheckLocker();

    /*package*/
    SystemCtlMSM8937() {
    }

    @Override
    public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
        return barcodeScannerHandle;
    }

    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
        Set<SystemOper.Function> result = new HashSet<SystemOper.Function>();
        for (FunctionPowerStatement funSta : FunctionPowerStatement.values()) {
            if (funSta.statementedFunction == function) {
                for (FunctionPowerStatement c : FunctionPowerStatement.checkCollisionWith(funSta)) {
                    result.add(c.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(result);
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
    public void routerPowerOn() {
        FunctionPowerStatement.Route.takeEffectOn();
    }

    @Override
    public void routerPowerOff() {
        FunctionPowerStatement.Route.takeEffectOff();
    }

    @Override
    public void gpioCpu2On() {
        Pin8937.XT_GPIO_CPU2.enable(true);
    }

    @Override
    public void gpioCpu2Off() {
        Pin8937.XT_GPIO_CPU2.enable(false);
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
     * Shares the PON port; the table marks CableTester and Pon as conflicting, so obtain refuses
     * one while the other is obtained.
     */
    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String telephoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }


    @Override
    public void telePhoneOn0() {
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    @Override
    public void telePhoneOn1() {
        FunctionPowerStatement.TelePhone.startPhone1();
    }

    @Override
    public void telePhoneOff() {
        FunctionPowerStatement.TelePhone.takeEffectOff();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void onSystemBootCompleted(Context context) {
        String systemDhcpFlag = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled");
        if (!"0".equals(systemDhcpFlag.trim())) {
            CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  " + 0);
        }
    }

    @Override
    public boolean openGPS(Context context) {
        {
            Intent intent = new Intent(SENTER_ACTION_OPEN_GPS);
            // Lets receivers in applications that are in the stopped state also get the broadcast.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        }
        return isGPSOpened(context);
    }

    private final static String SENTER_ACTION_OPEN_GPS = "senter.system.action.OPEN_GPS";

    @Override
    public boolean closeGPS(Context context) {
        {
            Intent intent = new Intent(SENTER_ACTION_CLOSE_GPS);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(intent);
        }
        return !isGPSOpened(context);
    }

    private final static String SENTER_ACTION_CLOSE_GPS = "senter.system.action.CLOSE_GPS";

    @Override
    public boolean isGPSOpened(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * 自动获取客户端的IP地址
     */
    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlMSM8937HisenseSt327V4", "startDHCP in");
        stopAllDhcpProcess();
        startDhcpProcess();
    }


    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    /**
     * 从 /data/aimInfo 读取PPPoE账号密码，格式不符时返回null
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        String[] stringInfo = {"", ""};
        List<String> data = CommunicateShell.postShellComm("cat /data/aimInfo");
        // Shell output can begin with the echoed command; every such leading line is removed so
        // that data.get(0) is the file's first line.
        while (data.size() > 0 && data.get(0).contains("cat /data/aimInfo")) {
            data.remove(0);
        }
        if (data.size() == 0 || data.get(0) == null) {
            return null;
        }
        final String dataStr = data.get(0);
        // Early rejection: a first line lacking "user" in any case returns null before splitting.
        if (!dataStr.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        final String[] strings = dataStr.replaceAll("\\s+", " ")
                .split(" ");
        if (strings.length != 4) {
            return null;
        }
        if (!strings[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        stringInfo[0] = strings[1];

        if (!strings[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        stringInfo[1] = strings[3];
        return stringInfo;
    }

    /**
     * 停止PPPoE连接
     */
    @Override
    public void stopPPPoEDial() {
        // The boolean result of the stop request is discarded.
        stopPPPoE();

    }

    @Override
    public void startPPPoEDial() {

    }

    /**
     * 返回PPPoE状态
     */
    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    /**
     * Sends a single enableEthernet request over the local socket and returns isOk of the reply;
     * an IOException is printed and becomes false. The helpers below follow the same pattern,
     * differing only in the operation type and the third argument given to sendRequest.
     */
    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.enableEthernet);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 20000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.disableEthernet);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean startDhcpProcess() {
        SenterLog.v("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startDHCP);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopAllDhcpProcess() {
        SenterLog.v("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopDHCP);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int startPPPoEDial(String userName, String password) {
        SenterLog.v("SystemCtlMSM8937HisenseSt327V4", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.startPPPoE);
            operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 100000).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    private boolean stopPPPoE() {
        SenterLog.v("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperationType.stopPPPoE);
            return LocalSocketClient.sendRequest(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Each constant binds one Function to a row of l, o or x per pin: drive high, drive low, or
     * leave alone in takeEffectOn. It also owns a mutex named "FunctionPowerStatementFlag." plus
     * its tag. Constructor arguments follow a fixed order that differs from Pin8937's declaration
     * order, so read a row against the parameter names: for Pon, the seventh and eighth values put
     * XT_GPIO_CPU1 and XT_VBAT_OUT_EN high.
     */
    private enum FunctionPowerStatement {
        Pon(SystemOper.Function.Pon, x, x, x, x, x, x, l, l, x, x, x, x, x, "Pon"),
        CableTester(SystemOper.Function.CableTester, x, x, x, x, x, x, l, l, x, x, x, x, x, "CableTester"),
        RedLight(SystemOper.Function.RedLight, x, x, x, x, x, l, x, l, x, x, x, x, x, "RedLight"),//光源
        Lookfor(SystemOper.Function.Lookfor, o, l, l, o, o, x, x, l, x, x, l, x, x, "Lookfor"),//探测仪//信号发生器
        Xdsl(SystemOper.Function.Xdsl, l, o, l, o, o, x, x, l, o, x, o, x, x, "Xdsl"),//ADSL测试
        Onu(SystemOper.Function.Onu, l, x, l, x, x, x, x, l, l, x, x, x, x, "Onu"),
        Onu2Pin(SystemOper.Function.Onu2Pin, x, x, o, x, x, x, x, l, l, x, x, x, x, "Onu2Pin"),
        Barcode(SystemOper.Function.Barcode, x, x, x, x, x, x, x, x, x, x, x, x, x, "Barcode"),
        TelePhone(SystemOper.Function.Telephone, o, l, l, l, l, x, x, l, x, x, o, x, x, "Telephone"),//电话通讯
        Dmm(SystemOper.Function.Dmm, o, l, l, l, l, x, x, l, x, x, o, x, x, "Dmm"),//万用表
        Fsm(SystemOper.Function.Fsm, l, x, l, x, l, x, x, l, l, x, x, x, x, "Fsm"),//故障定位仪
        Route(SystemOper.Function.Route, x, x, l, x, x, x, x, l, x, x, x, x, x, "Route");//路由


        /**
         * Holds a state for each of the thirteen pins; the constructor refuses a row that leaves
         * any out.
         */
        private final Map<Pin8937, Ps> pinsStates = new HashMap<Pin8937, Ps>();
        private final SystemOper.Function statementedFunction;
        /**
         * Marks this function as obtained; obtain, relinquish and every isObtained query go
         * through it.
         */
        private final MockMutexByLsc __protectionMutex;

        FunctionPowerStatement(SystemOper.Function statementedFunction, Ps idGpio2, Ps adslEnState, Ps out5vEnState,
                               Ps trackerEnState, Ps gpioCpu2, Ps gpioRedlightState,
                               Ps gpioCpu1, Ps vbatOutEnState, Ps dslVbatEnState,
                               Ps gpioSwitch, Ps trackerPowerEnState, Ps id5vEnState,
                               Ps idGpio1State,
                               String mutexTag) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(Pin8937.XT_ID_GPIO2, idGpio2);
            pinsStates.put(Pin8937.XT_ADSL_EN, adslEnState);
            pinsStates.put(Pin8937.XT_OUT_5V_EN, out5vEnState);
            pinsStates.put(Pin8937.XT_TRACKER_EN, trackerEnState);
            pinsStates.put(Pin8937.XT_GPIO_CPU2, gpioCpu2);
            pinsStates.put(Pin8937.XT_GPIO_REDLIGHT, gpioRedlightState);

            pinsStates.put(Pin8937.XT_GPIO_CPU1, gpioCpu1);
            pinsStates.put(Pin8937.XT_VBAT_OUT_EN, vbatOutEnState);
            pinsStates.put(Pin8937.XT_DSL_VBAT_EN, dslVbatEnState);
            pinsStates.put(Pin8937.XT_GPIO_SWITCH, gpioSwitch);
            pinsStates.put(Pin8937.XT_TRACKER_POWER_EN, trackerPowerEnState);
            pinsStates.put(Pin8937.XT_ID_5V_EN, id5vEnState);

            pinsStates.put(Pin8937.XT_ID_GPIO1, idGpio1State);

            __protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + mutexTag);
            // Keying by pin means a repeated or absent pin leaves fewer than thirteen entries,
            // which fails construction of the enum.
            if (pinsStates.size() != Pin8937.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Returns the obtained functions that conflict with the argument, and an empty set at once
         * if the argument is already obtained in this process. In the argument's FunMutexTable
         * row, false means conflict and is reported when that function is obtained, and true means
         * compatible. Functions absent from the row (8 cells, and every pair involving Onu2Pin)
         * never collide. Example: Pon's entry for CableTester is false, so an obtained CableTester
         * is returned.
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement functionPowerStatement) {
            final Set<FunctionPowerStatement> collisionFunction = new HashSet<FunctionPowerStatement>();
            try {
                checkLocker.lock();
                if (functionPowerStatement.isObtainedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                final Map<FunctionPowerStatement, Boolean> mutexInfoRow = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable.getMutexInfo().get(functionPowerStatement));
                for (FunctionPowerStatement p : mutexInfoRow.keySet()) {
                    final Boolean mutex = mutexInfoRow.get(p);
                    if (mutex == null || mutex) {//mutex==null 为避免竞态，不会出现，为了按规范，做此判定
                        continue;
                    }
                    // Most rows mark their own column 0 (Xdsl, Lookfor, Dmm, TelePhone, RedLight,
                    // Pon, CableTester, Onu), so a holder elsewhere is reported as a collision
                    // with the function itself; Barcode, Fsm and Route have no self entry.
                    if (p == functionPowerStatement) {
                        if (p.isObtainedHere()) {
                            continue;
                        }
                    }
                    if (p.isObtained()) {
                        collisionFunction.add(p);
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(collisionFunction);
        }

        /**
         * Includes the caller's own statement when it is obtained; takeEffectOffTemporary removes
         * it to learn which other functions still need a pin.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            final Set<FunctionPowerStatement> functionPowerStatements = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement fs : FunctionPowerStatement.values()) {
                //统计当前功能是出于开启状态,则加入统计集合
                if (fs.isObtained()) {
                    functionPowerStatements.add(fs);
                }
            }
            return Collections.unmodifiableSet(functionPowerStatements);
        }


        /**
         * Obtains the function unless this process already holds it, and throws
         * IllegalStateException before touching any pin when obtaining fails. Pins are then
         * written in Pin8937 order. For example, Xdsl drives XT_ID_GPIO2, XT_OUT_5V_EN and
         * XT_VBAT_OUT_EN high, and XT_ADSL_EN, XT_TRACKER_EN, XT_GPIO_CPU2, XT_DSL_VBAT_EN and
         * XT_TRACKER_POWER_EN low.
         */
        public synchronized void takeEffectOn() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
                if (isObtainedHere() || obtain()) {

                } else {
                    throw new IllegalStateException();
                }
                // Telephone is only obtained here; startPhone0 and startPhone1, called from the
                // telePhoneOn methods, write its pins.
                if (SystemOper.Function.Telephone == statementedFunction) {
                    // 电话功能的特殊处理
                } else {
                    for (Pin8937 p : Pin8937.values()) {//l置1,o置0,x保持不变
                        final Ps xOrLOrOtoboolean = pinsStates.get(p);
                        if (xOrLOrOtoboolean == l) {
                            p.enable(true);
                        } else if (xOrLOrOtoboolean == o) {
                            p.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Order matters: pins are lowered while the mutex is still held, because
         * takeEffectOffTemporary returns without lowering anything once isObtainedHere is false.
         */
        public synchronized void takeEffectOff() {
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
         * Lowers only the pins this row marks l; pins marked o are not restored, x pins are
         * untouched, and the mutex stays held. When the function is not held here, it prints a
         * stack trace and returns. Example: turning Dmm off while RedLight is obtained lowers
         * XT_ADSL_EN, XT_OUT_5V_EN, XT_TRACKER_EN and XT_GPIO_CPU2, but keeps XT_VBAT_OUT_EN,
         * which RedLight also marks l.
         */
        public synchronized void takeEffectOffTemporary() {

            try {
                checkLocker.lock();
                if (!isObtainedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                final Set<FunctionPowerStatement> activedFunctionPowerStatementsExclude = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
                activedFunctionPowerStatementsExclude.remove(this);
                for (Pin8937 p : Pin8937.values()) {
                    if (pinsStates.get(p) == Ps.l) {
                        boolean needHigh = false;
                        for (FunctionPowerStatement s0 : activedFunctionPowerStatementsExclude) {
                            if (s0.pinsStates.get(p) == Ps.l) {
                                needHigh = true;//只要还有别的功能需要这个管脚为L，则对其应继续保持高电平
                                break;
                            }
                        }
                        if (!needHigh) {
                            p.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Returns false and logs the colliding names when any conflicting function is obtained.
         * Otherwise it returns true at once if this process holds the mutex, or the result of
         * relock. Because most rows conflict with themselves, obtaining such a function fails
         * while another holder has it.
         */
        public synchronized boolean obtain() {
            try {
                checkLocker.lock();
                final Set<FunctionPowerStatement> collisionFunction = FunctionPowerStatement.checkCollisionWith(this);
                if (collisionFunction.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (FunctionPowerStatement f : collisionFunction) {
                        stringBuilder.append(" ");
                        stringBuilder.append(f.name());
                    }
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + stringBuilder);
                    return false;
                }
                if (__protectionMutex.isLockedHere()) {
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                    final boolean ok = __protectionMutex.relock();
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + ok);
                    return ok;
                }
            } finally {
                checkLocker.release();
            }
        }

        public synchronized boolean isObtainedByOther() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLockedByOther();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Takes only checkLocker, not the constant's monitor, so checkCollisionWith can query
         * other constants while their synchronized methods are waiting on checkLocker, and the two
         * threads do not block each other.
         */
        public boolean isObtained() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLocked();
            } finally {
                checkLocker.release();
            }
        }

        public boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return __protectionMutex.isLockedHere();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Unlocks only when this process holds the mutex, so a repeated call, or a call for a
         * function held elsewhere, does nothing.
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }


        //电话功能的管脚分两步设置：startPhone0只设置第5个管脚，startPhone1设置其余管脚
        private void startPhone0() {

            // Index 5 is XT_GPIO_CPU2 by Pin8937 declaration order, and the Telephone row marks it
            // l, so this raises that single pin; reordering Pin8937 changes which pin is hit.
            for (int i = 0; i < Pin8937.values().length; i++) {
                if (i != 5) {
                    continue;
                }
                final Pin8937 p = Pin8937.values()[i];
                final AbstractSystemControl.IPin.Ps xOrLOrOtoboolean = pinsStates.get(p);
                if (xOrLOrOtoboolean == l) {//l置1,o置0,x保持不变
                    p.enable(true);
                } else if (xOrLOrOtoboolean == o) {
                    p.enable(false);
                }

                return;
            }
            return;
        }

        private void startPhone1() {
            // Writes the other twelve pins from the Telephone row: XT_ID_GPIO2 and
            // XT_TRACKER_POWER_EN low; XT_OUT_5V_EN, XT_ADSL_EN, XT_TRACKER_EN and XT_VBAT_OUT_EN
            // high; the rest unchanged.
            for (int i = 0; i < Pin8937.values().length; i++) {
                if (i == 5) {
                    continue;
                }
                final Pin8937 p = Pin8937.values()[i];
                final AbstractSystemControl.IPin.Ps xOrLOrOtoboolean = pinsStates.get(p);
                if (xOrLOrOtoboolean == l) {//l置1,o置0,x保持不变
                    p.enable(true);
                } else if (xOrLOrOtoboolean == o) {
                    p.enable(false);
                }
            }
        }

        private static enum FunMutexTable {
            P1(Xdsl, //1
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/8, /*8*/8, /*9*/8, /*10*/8, /*11*/8, /*12*/0),//1
            P2(Lookfor, //1
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/8, /*8*/8, /*9*/8, /*10*/8, /*11*/0, /*12*/0),//2
            P3(Dmm, //1
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/8, /*8*/8, /*9*/8, /*10*/0, /*11*/0, /*12*/0),//3
            P4(TelePhone, //1
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/8, /*8*/8, /*9*/0, /*10*/0, /*11*/0, /*12*/0),//4
            P5(RedLight, //
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/8, /*8*/0, /*9*/1, /*10*/1, /*11*/1, /*12*/1),//5
            P6(Pon,
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/8, /*7*/0, /*8*/1, /*9*/1, /*10*/1, /*11*/1, /*12*/1),//6
            P7(CableTester,    //
                    /*2*/8, /*3*/8, /*4*/8, /*5*/8, /*6*/0, /*7*/0, /*8*/1, /*9*/1, /*10*/1, /*11*/1, /*12*/1),//7
            P8(Onu,  //
                    /*2*/8, /*3*/8, /*4*/8, /*5*/0, /*6*/1, /*7*/1, /*8*/1, /*9*/1, /*10*/1, /*11*/1, /*12*/0),//8
            P9(Barcode, //
                    /*2*/8, /*3*/8, /*4*/8, /*5*/1, /*6*/0, /*7*/0, /*8*/1, /*9*/0, /*10*/0, /*11*/1, /*12*/1),//9
            P10(Fsm,   //
                    /*2*/8, /*3*/8, /*4*/0, /*5*/0, /*6*/1, /*7*/1, /*8*/1, /*9*/0, /*10*/0, /*11*/1, /*12*/0),//10
            P11(Route,   //
                    /*2*/8, /*3*/0, /*4*/0, /*5*/0, /*6*/1, /*7*/1, /*8*/1, /*9*/0, /*10*/0, /*11*/1, /*12*/0);//11
            final public static Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            final private FunctionPowerStatement functionPowerStatement;
            final private int[] mutexStates;//此处把三态逻辑，转化为了两态，因为我们只看相差，不看异同的，所以加之于索引一致的原则，我们把此处置为二维数组，再次转化为Map<Object,Boolean>便于查询

            static {
                final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> b;
                b = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                // Column order of the table: mutexStates[i] pairs with idx[i], so this must keep
                // eleven entries in exactly this order.
                final FunctionPowerStatement[] idx = new FunctionPowerStatement[]{
                        Route,Fsm,Barcode,Onu,CableTester,Pon,RedLight,TelePhone,Dmm,Lookfor,Xdsl};
                for (FunctionPowerStatement fun : FunctionPowerStatement.values()) {
                    b.put(fun, new HashMap<FunctionPowerStatement, Boolean>());
                }
                for (FunMutexTable t : FunMutexTable.values()) {
                    final FunctionPowerStatement functionPowerStatement = t.functionPowerStatement;
                    final int[] vs = t.mutexStates;
                    for (int i = 0; i < vs.length; i++) {
                        final Boolean mutexNoT;
                        // 0 becomes false, which checkCollisionWith treats as a conflict; a later
                        // row giving the same pair overwrites the earlier value in both
                        // directions.
                        if (vs[i] == 0) {
                            mutexNoT = false;
                        } else if (vs[i] == 1) {
                            mutexNoT = true;
                        } else if (vs[i] == 8) {//不存于此表,相互独立，无影响
                            continue;
                        } else {
                            // Any cell other than 0, 1 or 8 fails the enum's static
                            // initialisation.
                            throw new IllegalArgumentException();
                        }
                        b.get(functionPowerStatement).put(idx[i], mutexNoT);
                        b.get(idx[i]).put(functionPowerStatement, mutexNoT);
                    }
                }

                // Every row, including Onu2Pin's empty one, is wrapped read-only before the outer
                // map is published.
                for (FunctionPowerStatement fun : FunctionPowerStatement.values()) {
                    b.put(fun, Collections.unmodifiableMap(b.get(fun)));
                }
                //现在Map b,里面是以FunctionPowerStatement为Key的Map,Map的Key仍为FunctionPowerStatement,注意只有这两种出现在其中

                info = Collections.unmodifiableMap(b);
            }

            public static synchronized Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }

            private FunMutexTable(FunctionPowerStatement functionPowerStatement, int... vs) {
                this.functionPowerStatement = functionPowerStatement;
                this.mutexStates = vs;
            }
        }

    }

    /**
     * Two-level lock. The static fair ReentrantLock orders threads in this process and counts
     * re-entry. Only the outermost lock and release take and drop an exclusive FileLock on the
     * shared file, which orders this process against others using that file. The stream, channel
     * and FileLock fields are touched only while the ReentrantLock is held.
     */
    private static final class CheckLocker {
        private static final File file;
        private final static ReentrantLock lock;

        static {
            file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
            lock = new ReentrantLock(true);
        }

        private FileOutputStream fileOutputStream;
        private FileChannel fileChannel;
        private FileLock fileLock;

        CheckLocker() {
            checkFile();
        }

        /**
         * Creates the directory and file through shell commands when the file is missing, and
         * widens ownership and permissions when it is not writable. Command results are not
         * checked; lock calls this again after every failed attempt.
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

        /**
         * A nested call in the same thread only raises the hold count and returns. At the first
         * level, the thread's interrupt flag is cleared and remembered, because an interrupted
         * thread makes FileChannel.lock close the channel with ClosedByInterruptException. The
         * flag is set again once the lock is held. The call blocks, retrying without limit, until
         * the file lock is obtained.
         */
        public void lock() {
            SenterLog.v(TAG, "CheckLocker lock:");
            lock.lock();//可重入锁
            if (lock.getHoldCount() == 1) {
                // Invariant: at hold count 1 no file lock may be outstanding from an earlier
                // outermost lock.
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                boolean waitedWhennNeeded = false;

                waitedWhennNeeded = Thread.interrupted();
                // 文件锁获取失败时重置文件并重试
                while (true) {
                    try {
                        if (fileOutputStream == null) {
                            // Opening the stream truncates the file; nothing is ever written, only
                            // the lock on it is used.
                            fileOutputStream = new FileOutputStream(file);
                        }
                        if (fileChannel == null || !fileChannel.isOpen()) {
                            fileChannel = fileOutputStream.getChannel();
                        }
                        // Blocks until no other process holds a lock on the file.
                        fileLock = fileChannel.lock();
                        if (waitedWhennNeeded) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Any failure rebuilds the stream and channel and retries after a short
                        // pause with no limit, and checkFile recreates the file if it is gone.
                        // Interrupts that arrive meanwhile are collected and re-raised after success.
                        if (fileLock == null) {
                            checkFile();
                            SystemClock.sleep(100);
                            waitedWhennNeeded = waitedWhennNeeded ? true : Thread.interrupted();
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

        /**
         * Throws before touching anything when the calling thread does not hold the lock. At the
         * outermost level it releases the file lock, retrying until it is invalid, and clears the
         * field so the next lock can take a new one. The ReentrantLock is unlocked last, so no
         * other thread in the process enters between the two steps.
         */
        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            if (lock.getHoldCount() == 1 && fileLock != null) {
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            lock.unlock();
        }
    }

    /**
     * Thirteen GPIO controls under one sysfs directory. Declaration order matters: takeEffectOn
     * writes pins in this order, and the telephone steps pick XT_GPIO_CPU2 by index 5.
     */
    private enum Pin8937 implements AbstractSystemControl.IPin {
        XT_OUT_5V_EN("xt_out_5v_en"),
        XT_ID_GPIO2("xt_id_gpio2"),
        XT_ADSL_EN("xt_adsl_en"),
        XT_TRACKER_EN("xt_tracker_en"),
        XT_VBAT_OUT_EN("xt_vbat_out_en"),
        XT_GPIO_CPU2("xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("xt_gpio_redlight"),
        XT_GPIO_CPU1("xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("xt_gpio_switch"),
        XT_TRACKER_POWER_EN("xt_tracker_power_en"),
        XT_ID_GPIO1("xt_id_gpio1"),
        XT_ID_5V_EN("xt_id_5v_en");

        private final static String
                PIN8937_PREFIX = "/sys/devices/soc/soc:xt_dev/";

        private final String identificationByName;
        private final String gpioNodeName;

        /**
         * Shared by all pins; update refills it whenever it is older than 3000 ms of
         * elapsedRealtime.
         */
        final static List<String> gpioStatusInfo = new ArrayList<String>();
        static long gpioStatusInfoUpdateTime;

        private Pin8937(String gpioNodeName) {
            this.identificationByName = PIN8937_PREFIX + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        public synchronized String getFullPathName() {
            return identificationByName;
        }

        /**
         * A dump older than 3000 ms of elapsedRealtime is taken again by update() first.
         * XT_DSL_VBAT_EN, XT_TRACKER_POWER_EN and XT_TRACKER_EN read their
         * own sysfs node and count as enabled only when it reads "1", ignoring case. Other pins
         * count as enabled if a cached /d/gpio line contains the node name and ends in "hi".
         */
        boolean isGpioEnabled(String gpioNodeName) {
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                update();
            }
            if ((this == XT_DSL_VBAT_EN) || (this == XT_TRACKER_POWER_EN) || (this == XT_TRACKER_EN)) {
                return isEnabled2("1");
            }
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                final String s = gpioStatusInfo.get(i);
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (!s.contains(gpioNodeName)) {
                    continue;
                }
                if (s.endsWith("hi")) {
                    SenterLog.w("SDK GPIO" + "GPIO [" + gpioNodeName, "] is hi");
                    return true;
                }
            }
            SenterLog.w("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
            return false;
        }

        /**
         * Compares the node's whole content as returned by BusyBox.cat with aim, ignoring case; an
         * empty aim is rejected before any read.
         */
        private synchronized boolean isEnabled2(String aim) {
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            String s = BusyBox.cat(getFullPathName());
            return aim.equalsIgnoreCase(s);
        }

        /**
         * Rebuilds the cache from a single read of /d/gpio. It keeps non-empty lines that mention
         * "(xt_" or "scan" and contain "lo" or "hi", trimmed so that the endsWith("hi") test sees
         * the state word. The timestamp is set only after the list is refilled.
         */
        private synchronized static void update() {
            gpioStatusInfo.clear();
            String datas = BusyBox.cat("/d/gpio");
            for (String s : datas.split(System.getProperty("line.separator", "\r\n"))) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                if (!s.contains("(xt_") && !s.contains("scan")) {
                    continue;
                }
                if (!s.contains("lo") && !s.contains("hi")) {
                    continue;
                }
                gpioStatusInfo.add(s.trim());
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }


        @Override
        public synchronized Boolean isEnabled() {
            return isGpioEnabled(gpioNodeName);
        }


        @Override
        public synchronized void enable(boolean enableForTrues) {
            if (this == XT_VBAT_OUT_EN && !enableForTrues) {
                //如果是此引脚，就只能开，不能关
                return;
            }
            BusyBox.echo(enableForTrues ? "1" : "0", getFullPathName());
        }

    }

    /**
     * Drives the scanner through the power_status and start_scan nodes, and claims it through the
     * Barcode statement, whose row marks every pin x. isUntriggNeed makes trigOn write "off" and
     * wait 20 ms before "on". After powerOn clears the flag, the first trigOn writes "on"
     * directly; a second trigOn pulses "off" and then "on".
     */
    private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {
        private boolean isUntriggNeed = true;
        BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {
            // Fixed configuration: the model is always TriggedByPin and cannot be changed, the
            // setter throws UnsupportedOperationException, and refresh does nothing.
            @Override
            public void refresh() {
            }

            @Override
            public BarcodeModel barcodeModel() {
                return BarcodeModel.TriggedByPin;
            }

            @Override
            public void barcodeModel(BarcodeModel barcodeModel) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean barcodeModelRevisable() {
                return false;
            }
        };

        @Override
        public void powerOn() {
            // Writing "off" to start_scan before power-up also clears the flag, so the first
            // trigOn after power-up skips the pause.
            trigOff();
            BusyBox.echo("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.echo("off", "/sys/devices/soc/soc:scan_se955/power_status");
            // Setting the flag makes the next trigOn write "off" and wait before "on".
            isUntriggNeed = true;
        }

        @Override
        public void trigOn() {
            if (isUntriggNeed) {
                trigOff();
                SystemClock.sleep(20);

            }
            BusyBox.echo("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            isUntriggNeed = true;
        }

        @Override
        public void trigOff() {
            BusyBox.echo("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            isUntriggNeed = false;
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
        public BarcodeBuildConfiguration barcodeBuildConfiguration() {
            return barcodeBuildConfiguration;
        }

        @Override
        public String serialportName() {
            return "/dev/ttyHSL1";
        }

        @Override
        public int serialportBandrate() {
            return 9600;
        }

    };
}
