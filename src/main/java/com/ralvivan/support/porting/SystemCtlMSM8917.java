/*
 * Puts the board's device functions (PON, cable tester, red light, xDSL, ONU, telephone,
 * multimeter and the rest) into FunctionPowerStatement constants. Each constant knows which GPIO
 * sysfs nodes to drive and which other functions it must not run beside. The public on/off methods
 * call takeEffectOn or takeEffectOff. These obtain or release a per-function MockMutexByLsc, check
 * the FunMutexTable for conflicting functions whose mutex is locked, and write pin levels through
 * Pin8917. Each of these steps runs under CheckLocker, which pairs a fair in-process ReentrantLock
 * with a FileLock on a shared file. Ethernet, DHCP and PPPoE work goes out as OperateBean requests
 * over LocalSocketClient, and GPS is switched by broadcast.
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
import com.ralvivan.support.porting.SystemOper.Function;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most public on/off methods are thin wrappers over FunctionPowerStatement constants. The
 * exceptions are gpioCpu2On/Off, which write XT_GPIO_CPU2 directly, and the network methods, which
 * talk to a local socket service.
 */
class SystemCtlMSM8917 extends AbstractSystemControl {
    private static final String TAG = SystemCtlMSM8917.class.getName();
    /**
     * Single lock instance shared by every FunctionPowerStatement constant. Creating it runs
     * checkFile, so the lock file and its permissions are prepared when this class is initialized.
     */
    private static final CheckLocker checkLocker = new CheckLocker();

    @Override
    public SystemOper.BarcodeScannerHandle getBarcodeScannerHandle() {
        return barcodeScannerHandle;
    }

    /**
     * Unions the collisions of every FunctionPowerStatement whose statementedFunction equals the
     * argument; a Function with no matching constant yields an empty set. For example, asking
     * about Function.CableTester while Pon's mutex is locked yields {Pon}, because row P7 marks
     * the pair as 0.
     */
    @Override
    public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
        HashSet<Function> collisionSet = new HashSet<>();
        for (FunctionPowerStatement functionPowerStatements : FunctionPowerStatement.values()) {
            if (functionPowerStatements.statementedFunction == function) {
                for (FunctionPowerStatement collisionStatement : FunctionPowerStatement.checkCollisionWith(functionPowerStatements)) {
                    collisionSet.add(collisionStatement.statementedFunction);
                }

            }
        }
        return Collections.unmodifiableSet(collisionSet);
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

    /**
     * Counts an ONU as powered when either the 2-pin (Onu2Pin) or the 3-pin (Onu) statement is
     * obtained. It uses isObtained rather than isObtainedHere, so it does not matter who holds the
     * mutex.
     */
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

    /**
     * ONU2Pin maps to Onu2Pin and ONU3Pin to Onu. Any other pin type falls through the switch and
     * does nothing, and a null pinType throws NullPointerException from the switch.
     */
    @Override
    public void onuPowerOn(SystemOper.ONUPinType pinType) {
        switch (pinType) {
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOn();
                break;
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOn();
                break;
        }
    }

    @Override
    public void onuPowerOff(SystemOper.ONUPinType pinType) {
        switch (pinType) {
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

    /**
     * Writes XT_GPIO_CPU2 directly: no mutex is taken and no collision is checked. A later
     * takeEffectOn or takeEffectOff of a function that declares this pin can overwrite the level.
     */
    @Override
    public void gpioCpu2On() {
        Pin8917.XT_GPIO_CPU2.enable(true);
    }

    @Override
    public void gpioCpu2Off() {
        Pin8917.XT_GPIO_CPU2.enable(false);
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
     * The cable tester shares the PON serial port path. FunMutexTable marks Pon and CableTester as
     * mutually exclusive, so obtaining one fails while the other is obtained.
     */
    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }

    /**
     * Obtains the Telephone statement and then drives only XT_GPIO_CPU2 through startPhone0,
     * because takeEffectOn writes no pins for Telephone.
     */
    @Override
    public void telePhoneOn0() {
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    /**
     * Drives every Telephone pin except XT_GPIO_CPU2 without calling takeEffectOn. Neither the
     * mutex nor the collision check is touched here; both happen only in telePhoneOn0.
     */
    @Override
    public void telePhoneOn1() {
        FunctionPowerStatement.TelePhone.startPhone1();
    }

    /**
     * Switches off only the Telephone pins marked Ps.l that no other obtained function also marks
     * Ps.l, then releases the mutex.
     */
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

    /**
     * Forces persist.ethdhcp.enabled to 0 through a shell setprop unless it already reads 0.
     * trim() keeps a trailing newline or space from causing a needless rewrite.
     */
    @Override
    public void onSystemBootCompleted(Context ctx) {
        String ethDhcpVale = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(ethDhcpVale)) CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
    }

    /**
     * sendBroadcast returns without waiting for receivers. The returned value is therefore the GPS
     * provider state at the moment of the check, which can be the state from before the broadcast
     * was handled.
     */
    @Override
    public boolean openGPS(Context ctx) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        // Lets receivers in packages that are in the stopped state still get the intent.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ctx.sendBroadcast(intent);
        return isGPSOpened(ctx);
    }

    /**
     * Same broadcast pattern as openGPS; returns true when the provider reads as disabled right
     * after sending.
     */
    @Override
    public boolean closeGPS(Context ctx) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ctx.sendBroadcast(intent);
        return !isGPSOpened(ctx);
    }

    @Override
    public boolean isGPSOpened(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sends stopDHCP and then startDHCP, each with a 10 s socket timeout. The boolean results of
     * both requests are ignored.
     */
    @Override
    public void startDHCP() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "startDHCP in");
        stopAllDhcpProcess();
        startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    /**
     * Reads the PPPoE account from /data/aimInfo through a shell cat and parses only the first
     * line that does not contain the command text itself. Returns null for no output, a null first
     * line, or any line that is not exactly the four tokens user name password secret.
     */
    @Override
    public String[] getPppoeUserNameAndPassword() {
        // Both entries start empty and are returned only after both keywords matched; every
        // failure path returns null rather than this array.
        String[] name_password = {"", ""};
        List<String> strings = CommunicateShell.postShellComm("cat /data/aimInfo");
        // Any leading lines that contain the command text are dropped so that the first remaining
        // line is the file content.
        while (strings.size() > 0 && strings.get(0).contains("cat /data/aimInfo")) {
            strings.remove(0);
        }
        if (strings.size() == 0 || (strings.size() > 0 && strings.get(0) == null)) return null;
        String string = strings.get(0);
        if (string.toUpperCase().contains("user".toUpperCase())) {
            // Collapsing whitespace runs makes tabs and repeated spaces act as one separator. For
            // example, "user  u1\tpassword p1" becomes "user u1 password p1", splits into user,
            // u1, password, p1, and returns {u1, p1}.
            string = string.replaceAll("\\s+", " ");
            String[] tempStrings = string.split(" ");
            // Exactly four tokens are required. A name or password containing spaces yields null,
            // and so does a line with leading whitespace, since " user u1 password p1" splits into
            // five tokens with an empty first one.
            if (tempStrings.length != 4) return null;

            // Both keywords compare case-insensitively, so USER and Password are accepted.
            if (tempStrings[0].toLowerCase().equals("user".toLowerCase())) {
                name_password[0] = tempStrings[1];
                if (tempStrings[2].toLowerCase().equals("password".toLowerCase()))
                    name_password[1] = tempStrings[3];
                else return null;
            } else return null;

        } else return null;

        return name_password;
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
     * Each network helper builds an OperateBean with one OperationType and blocks in
     * LocalSocketClient.sendRequest for up to the given milliseconds: 20000 here, 10000 for the
     * other helpers. An IOException is printed and turned into false, and startNetcard ignores the
     * result.
     */
    private boolean enableEthernet() {
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.enableEthernet);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 20000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same request pattern as enableEthernet, with a 10 s timeout; stopNetcard discards the
     * result.
     */
    private boolean disableEthernet() {
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.disableEthernet);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sent by startDHCP right after stopAllDhcpProcess. Returns the service's isOk flag, or false
     * on IOException.
     */
    private boolean startDhcpProcess() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.startDHCP);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Also used alone by dropDHCP to stop DHCP without restarting it.
     */
    private boolean stopAllDhcpProcess() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.stopDHCP);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the account inside an InnerPPPoEAccount and waits up to 100*1000 = 100000 ms, far
     * longer than the other requests. The service's message code is returned as is, and -239 is
     * returned when the request throws IOException.
     */
    @Override
    public int startPPPoEDial(final String userName, final String password) {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "startPPPoE in");
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.startPPPoE);
            operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 100*1000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;

    }

    /**
     * Request behind stopPPPoEDial, which discards its boolean result.
     */
    private boolean stopPPPoE() {
        SenterLog.v("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperationType.stopPPPoE);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.sendRequest(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * PON and the cable tester use /dev/ttyHSL0, while the telephone and the barcode scanner both
     * report /dev/ttyHSL1.
     */
    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public void startPPPoEDial() {
    }

    @Override
    public String telephoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }


    /**
     * Each constant is one sysfs node under the same device directory. Declaration order,
     * XT_OUT_5V_EN at ordinal 0 through XT_ID_5V_EN at 12, is the order in which takeEffectOn
     * writes pins. startPhone0/startPhone1 pick pins by ordinal, so reordering the constants
     * changes which pin index 5 is.
     */
    private static enum Pin8917 implements IPin {
        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en"),
        XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1"),
        XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en"),
        ;


        /**
         * 缓存引脚完整路径
         */
        private final String identificationByName;

        /**
         * 缓存原始名称
         */
        private final String gpioNodeName;

        /**
         * For example, XT_ADSL_EN gets identificationByName /sys/devices/soc/soc:xt_dev/xt_adsl_en
         * and gpioNodeName xt_adsl_en. The latter is the text searched for in the /d/gpio dump.
         */
        private Pin8917(String addrBase, String tailName) {
            identificationByName = addrBase + tailName;
            gpioNodeName = tailName;
        }


        @Override
        public synchronized String getFullPathName() {
            return identificationByName;
        }

        /**
         * Shared by all pins: time of the last update(), in SystemClock.elapsedRealtime
         * milliseconds.
         */
        static long gpioStatusInfoUpdateTime = 0;
        /**
         * Filtered, trimmed lines of the last /d/gpio dump, shared by all pins and rebuilt in
         * place by update().
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();

        boolean isGpioEnabled(String gpioName) {
            // The cached /d/gpio dump must come from update() within the last 3000 ms. An older
            // dump, including the initial one at time 0, is refreshed here first.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000)
                update();

            // These three pins are read from their own sysfs node and count as enabled only when
            // it reads "1", ignoring case. They skip the /d/gpio dump entirely.
            if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN)
                return isEnabled2("1");

            // Any other pin is enabled when a cached line contains its node name as a substring
            // and ends with hi. No match, or a match ending otherwise, means low.
            for (String line : gpioStatusInfo) {
                if (TextUtils.isEmpty(line)) continue;
                if (line.contains(gpioName) && line.endsWith("hi")) {
                    SenterLog.w("SDK GPIO", "GPIO [" + gpioName + "] is hi");
                    return true;
                }
            }

            SenterLog.w("SDK GPIO", "GPIO [" + gpioName + "] is lo");
            return false;
        }

        /**
         * Compares the pin's own node contents with the expected value using equalsIgnoreCase. An
         * empty or null expected value is rejected before anything is read.
         */
        private synchronized boolean isEnabled2(String father) {
            if (TextUtils.isEmpty(father))
                throw new IllegalArgumentException("aim can't be null or blank");

            String actual = BusyBox.cat(getFullPathName());
            if (father.equalsIgnoreCase(actual)) return true;
            return false;
        }


        /**
         * Rebuilds the shared cache from /d/gpio. It keeps only trimmed lines that mention (xt_ or
         * scan and also contain lo or hi, and stamps the refresh time after the list is filled.
         */
        private static synchronized void update() {
            gpioStatusInfo.clear();
            String result = BusyBox.cat("/d/gpio");
            // Splits on the platform line separator, falling back to \r\n only when that property
            // is unset.
            for (String line : result.split(System.getProperty("line.separator", "\r\n"))) {
                if (TextUtils.isEmpty(line)) continue;
                if ((!line.contains("(xt_")) && (!line.contains("scan"))) continue;
                if (line.contains("lo") || line.contains("hi")) {
                    gpioStatusInfo.add(line.trim());
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        /**
         * Returns a boxed Boolean that is never null here, since isGpioEnabled returns a
         * primitive.
         */
        @Override
        public synchronized Boolean isEnabled() {
            return isGpioEnabled(this.gpioNodeName);
        }

        @Override
        public synchronized void enable(boolean enable) {
            // XT_VBAT_OUT_EN can be switched on but never off through this method. A false request
            // is ignored, so takeEffectOff and Ps.o settings leave it as it was.
            if (this == XT_VBAT_OUT_EN && !enable) {
                return;
            }
            BusyBox.echo((enable ? "1" : "0"), getFullPathName());
        }
    }


    /**
     * Two-level lock. The fair ReentrantLock serializes threads in this process and counts
     * re-entries, while only the outermost lock()/release() pair takes and drops an exclusive
     * FileLock on the shared check file, which any other process using the same file also contends
     * for. takeEffectOn calls obtain, which calls checkCollisionWith; each takes this lock again,
     * and re-entry makes that nesting cost only a count.
     */
    private static final class CheckLocker {
        private final static File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads get the lock in arrival order.
         */
        private static final ReentrantLock lock = new ReentrantLock(true);
        /**
         * Non-null while the outermost holder owns the file lock. The channel and stream stay open
         * between uses and are reopened only after a failed attempt.
         */
        private FileLock fileLock;
        private FileChannel fileChannel;
        private FileOutputStream fileOutputStream;

        CheckLocker() {
            checkFile();
        }


        /**
         * Creates the directory and file with shell commands when the file is missing, and widens
         * ownership and permissions when it is not writable. Called at construction and again
         * after each failed lock attempt.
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
            // Only a thread's first acquisition, at hold count 1, touches the file; nested calls
            // return right after lock.lock(). A leftover fileLock at that point means an outermost
            // release did not clear it, and that state is rejected.
            if (lock.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // FileChannel is an interruptible channel, so lock() on an interrupted thread
                // fails with ClosedByInterruptException and closes the channel. The flag is
                // cleared here, the loop retries until the file lock is held, and the flag is then
                // restored.
                boolean interrupted = Thread.interrupted();

                //在成功获取文件锁之前，不可被打断
                while (true) {
                    try {
                        if (fileOutputStream == null) {
                            fileOutputStream = new FileOutputStream(file);
                        }


                        if (fileChannel == null || !fileChannel.isOpen()) {
                            fileChannel = fileOutputStream.getChannel();
                        }
                        // Blocks until no other process holds a lock on the file.
                        fileLock = fileChannel.lock();

                        //还原中断标识即可
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs only when this attempt did not get the file lock. It re-prepares
                        // the file and waits 100 ms, then closes and nulls the channel and stream
                        // so the next pass opens them fresh.
                        if (fileLock == null) {
                            checkFile();
                            SystemClock.sleep(100);
                            // Clearing any interrupt that arrived during the wait keeps the next
                            // lock() from failing at once. The flag is remembered and restored
                            // once the lock is held.
                            if (Thread.interrupted()) {
                                interrupted = true;
                            }
                            try {
                                if (fileChannel != null) fileChannel.close();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            fileChannel = null;

                            try {
                                if (fileOutputStream != null) fileOutputStream.close();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            fileOutputStream = null;
                        }
                    }
                }
            }
        }


        /**
         * Throws if the lock is free or held by another thread, so each release must pair with a
         * lock() on the same thread.
         */
        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }

            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }

            // Only the outermost release drops the file lock. FileLock.release is retried until
            // the lock is no longer valid, then the field is cleared before the in-process unlock
            // so the next outermost lock() finds it null.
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
     * Each constant binds a Function to a level for all 13 Pin8917 pins and to a named
     * MockMutexByLsc that marks the function as obtained. When turning on, Ps.l writes 1, Ps.o
     * writes 0, and any other value, such as Ps.x, leaves the pin untouched. Only Ps.l pins are
     * written back to 0 by takeEffectOffTemporary. Arguments follow the constructor's parameter
     * order, which differs from the Pin8917 declaration order.
     */
    private enum FunctionPowerStatement {
        /**
         * Following the constructor order, only XT_GPIO_CPU1 and XT_VBAT_OUT_EN are set high;
         * every other pin is untouched.
         */
        Pon(
                SystemOper.Function.Pon,
                Ps.x,
                Ps.x, Ps.x, Ps.x,
                Ps.x,
                Ps.x, Ps.l,
                Ps.l, Ps.x,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Pon"),
        /**
         * Same pin levels as Pon. The two differ only in mutex name and in FunMutexTable, where
         * they exclude each other.
         */
        CableTester(
                SystemOper.Function.CableTester,
                Ps.x,
                Ps.x, Ps.x, Ps.x,
                Ps.x,
                Ps.x, Ps.l,
                Ps.l, Ps.x,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "CableTester"),
        /**
         * Sets XT_GPIO_REDLIGHT and XT_VBAT_OUT_EN high; XT_VBAT_OUT_EN is also high in Pon.
         */
        RedLight(
                SystemOper.Function.RedLight,
                Ps.x,
                Ps.x, Ps.x, Ps.x,
                Ps.x,
                Ps.l, Ps.x,
                Ps.l, Ps.x,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "RedLight"),
        Lookfor(
                SystemOper.Function.Lookfor,
                Ps.o,
                Ps.l, Ps.l, Ps.o,
                Ps.o,
                Ps.x, Ps.x,
                Ps.l, Ps.x,
                Ps.x, Ps.l,
                Ps.x,
                Ps.x, "Lookfor"),
        /**
         * Sets XT_ID_GPIO2, XT_OUT_5V_EN and XT_VBAT_OUT_EN high. It drives XT_ADSL_EN,
         * XT_TRACKER_EN, XT_GPIO_CPU2, XT_DSL_VBAT_EN and XT_TRACKER_POWER_EN low.
         */
        Xdsl(
                SystemOper.Function.Xdsl,
                Ps.l,
                Ps.o, Ps.l, Ps.o,
                Ps.o,
                Ps.x, Ps.x,
                Ps.l, Ps.o,
                Ps.x, Ps.o,
                Ps.x,
                Ps.x, "Xdsl"),
        Onu(
                SystemOper.Function.Onu,
                Ps.l,
                Ps.x, Ps.l, Ps.x,
                Ps.x,
                Ps.x, Ps.x,
                Ps.l, Ps.l,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Onu"),
        Onu2Pin(
                SystemOper.Function.Onu2Pin,
                Ps.x,
                Ps.x, Ps.o, Ps.x,
                Ps.x,
                Ps.x, Ps.x,
                Ps.l, Ps.l,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Onu2Pin"),
        /**
         * All pins are Ps.x, so takeEffectOn writes nothing. The barcode handle uses only obtain,
         * isObtainedHere and relinquish on this constant and drives the scanner through its own
         * sysfs nodes.
         */
        Barcode(
                SystemOper.Function.Barcode,
                Ps.x,
                Ps.x, Ps.x, Ps.x,
                Ps.x,
                Ps.x, Ps.x,
                Ps.x, Ps.x,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Barcode"),
        /**
         * takeEffectOn skips pin writes for this function; startPhone0 and startPhone1 apply these
         * levels instead.
         */
        TelePhone(
                SystemOper.Function.Telephone,
                Ps.o,
                Ps.l, Ps.l, Ps.l,
                Ps.l,
                Ps.x, Ps.x,
                Ps.l, Ps.x,
                Ps.x, Ps.o,
                Ps.x,
                Ps.x, "Telephone"),

        /**
         * Same pin levels as TelePhone, but takeEffectOn applies them all at once.
         */
        Dmm(
                SystemOper.Function.Dmm,
                Ps.o,
                Ps.l, Ps.l, Ps.l,
                Ps.l,
                Ps.x, Ps.x,
                Ps.l, Ps.x,
                Ps.x, Ps.o,
                Ps.x,
                Ps.x, "Dmm"),
        Fsm(
                SystemOper.Function.Fsm,
                Ps.l,
                Ps.x, Ps.l, Ps.x,
                Ps.l,
                Ps.x, Ps.x,
                Ps.l, Ps.l,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Fsm"),
        Route(
                SystemOper.Function.Route,
                Ps.x,
                Ps.x, Ps.l, Ps.x,
                Ps.x,
                Ps.x, Ps.x,
                Ps.l, Ps.x,
                Ps.x, Ps.x,
                Ps.x,
                Ps.x, "Route"),;

        /**
         * Filled once by the constructor with one entry per Pin8917 constant. Read by
         * takeEffectOn, takeEffectOffTemporary and startPhone0/startPhone1.
         */
        private final Map<Pin8917, Ps> pinsStates = new HashMap<Pin8917, Ps>();
        private final Function statementedFunction;
        /**
         * Marks this function as obtained. Its name is FunctionPowerStatementFlag. plus the
         * constructor's suffix, for example FunctionPowerStatementFlag.Pon.
         */
        private final MockMutexByLsc protectionMutex;

        /**
         * @param statementedFunction      功能名称
         * @param idGpio2State             XT_ID_GPIO2
         * @param adslEnState              XT_ADSL_EN
         * @param out5vEnState             XT_OUT_5V_EN
         * @param trackerEnState           XT_TRACKER_EN
         * @param gpioCpu2State            XT_GPIO_CPU2
         * @param gpioRedlightState        XT_GPIO_REDLIGHT
         * @param gpioCpu1State            XT_GPIO_CPU1
         * @param vbatOutEnState           XT_VBAT_OUT_EN
         * @param dslVbatEnState           XT_DSL_VBAT_EN
         * @param gpioSwitchState          XT_GPIO_SWITCH
         * @param trackerPowerEnState      XT_TRACKER_POWER_EN
         * @param id5vEnState              XT_ID_5V_EN
         * @param idGpio1State             XT_ID_GPIO1
         * @param mockMutexProtectSuffixId protectionMutex的后缀标识
         */
        private FunctionPowerStatement(final Function statementedFunction,
                                       final Ps idGpio2State,
                                       final Ps adslEnState,
                                       final Ps out5vEnState,
                                       final Ps trackerEnState,
                                       final Ps gpioCpu2State,
                                       final Ps gpioRedlightState,
                                       final Ps gpioCpu1State,
                                       final Ps vbatOutEnState,
                                       final Ps dslVbatEnState,
                                       final Ps gpioSwitchState,
                                       final Ps trackerPowerEnState,
                                       final Ps id5vEnState,
                                       final Ps idGpio1State,
                                       final String mockMutexProtectSuffixId) {
            this.statementedFunction = statementedFunction;
            this.pinsStates.put(Pin8917.XT_ID_GPIO2, idGpio2State);
            this.pinsStates.put(Pin8917.XT_ADSL_EN, adslEnState);
            this.pinsStates.put(Pin8917.XT_OUT_5V_EN, out5vEnState);
            this.pinsStates.put(Pin8917.XT_TRACKER_EN, trackerEnState);
            this.pinsStates.put(Pin8917.XT_GPIO_CPU2, gpioCpu2State);
            this.pinsStates.put(Pin8917.XT_GPIO_REDLIGHT, gpioRedlightState);
            this.pinsStates.put(Pin8917.XT_GPIO_CPU1, gpioCpu1State);
            this.pinsStates.put(Pin8917.XT_VBAT_OUT_EN, vbatOutEnState);
            this.pinsStates.put(Pin8917.XT_DSL_VBAT_EN, dslVbatEnState);
            this.pinsStates.put(Pin8917.XT_GPIO_SWITCH, gpioSwitchState);
            this.pinsStates.put(Pin8917.XT_TRACKER_POWER_EN, trackerPowerEnState);
            this.pinsStates.put(Pin8917.XT_ID_5V_EN, id5vEnState);
            this.pinsStates.put(Pin8917.XT_ID_GPIO1, idGpio1State);
            this.protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + mockMutexProtectSuffixId);
            // A Pin8917 constant added without a matching put leaves the map one short. This
            // throws during enum initialization, so every pin always has a state.
            if (this.pinsStates.size() != Pin8917.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * 检查是否与当前其他功能发生冲突
         *
         * @param conflictCheckedTarget
         * @return 当前参数指定的功能的冲突功能列表
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement conflictCheckedTarget) {
            Set<FunctionPowerStatement> fpss = new HashSet<FunctionPowerStatement>();
            try {
                // The scan runs under checkLocker, the same lock that obtain, relinquish and the
                // takeEffect methods take. A caller already holding it, as obtain does, gets no
                // such change between this check and its next step.
                checkLocker.lock();
                //如果功能已被本机打开，则不会与自己冲突，当然也不会与其他功能冲突（因为与其他功能冲突它就打不开，而打不开就不能运行检查）
                if (conflictCheckedTarget.isObtainedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }

                //获取表格数据
                Map<FunctionPowerStatement, Boolean> starts = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable.getMutexInfo().get(conflictCheckedTarget));

                // The row is the target's FunMutexTable map: false marks a function that must not
                // run beside the target, true one that may, and a pair never defined gives null.
                // Only false entries are examined. For CableTester the row holds Pon=false and
                // CableTester=false, so Pon is returned if its mutex is locked, and CableTester if
                // its mutex is locked by a holder other than this one.
                for (FunctionPowerStatement functionPowerStatement : starts.keySet()) {
                    //查看表器中与当前检查的功能特有啥冲突的功能
                    if (starts.get(functionPowerStatement) == null || starts.get(functionPowerStatement)) {
                        continue;
                    }

                    //如果待检检测功能当前被本设备打开，则不可与其他功能打开状态下冲突
                    if (functionPowerStatement == conflictCheckedTarget && functionPowerStatement.isObtainedHere()) {
                        continue;
                    }


                    // isObtained asks whether the mutex is locked at all, regardless of who holds
                    // it.
                    if (functionPowerStatement.isObtained()) {
                        fpss.add(functionPowerStatement);
                    }
                }
            } finally {
                checkLocker.release();
            }

            return Collections.unmodifiableSet(fpss);
        }

        /**
         * Snapshot of every constant whose mutex is locked; takeEffectOffTemporary uses it to find
         * pins still needed by others.
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            Set<FunctionPowerStatement> powerStatements = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement fPs : FunctionPowerStatement.values())
                if (fPs.isObtained()) powerStatements.add(fPs);
            return Collections.unmodifiableSet(powerStatements);
        }

        /**
         * 开启功能对应的能量声明
         * 如果发现其他通道功能未关闭(导致部分能量状态冲突)，则拒绝此次操作
         */
        public synchronized void takeEffectOn() {
            try {
                // The outer checkLocker hold spans obtain and all pin writes. The collision check,
                // the mutex relock and the writes therefore happen with no other holder of the
                // lock in between.
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());


                if (!this.isObtainedHere()) {
                    if (this.obtain()) {
                        //do nothing
                    } else {
                        // Obtain fails when a conflicting function is obtained or relock returns
                        // false. The caller then gets IllegalStateException and no pin is written.
                        throw new IllegalStateException();
                    }
                }

                // Telephone writes nothing here; startPhone0 and startPhone1 drive its pins in two
                // stages.
                if (Function.Telephone != statementedFunction) {
                    Pin8917 pin = null;
                    Ps ps = null;
                    // Pins are written in Pin8917 declaration order. For Xdsl that is XT_OUT_5V_EN
                    // 1, XT_ID_GPIO2 1, XT_ADSL_EN 0, XT_TRACKER_EN 0, XT_VBAT_OUT_EN 1,
                    // XT_GPIO_CPU2 0, XT_DSL_VBAT_EN 0 and XT_TRACKER_POWER_EN 0, with the Ps.x
                    // pins skipped.
                    for (Pin8917 pinE : Pin8917.values()) {
                        // values()[ordinal()] is the same constant as pinE.
                        pin = Pin8917.values()[pinE.ordinal()];
                        ps = this.pinsStates.get(pin);
                        if (ps == Ps.l) {
                            pin.enable(true);
                        } else if (ps == Ps.o) {
                            pin.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }

        }

        /**
         * 关闭功能对应的能量声明
         */
        public synchronized void takeEffectOff() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOff:" + statementedFunction.name());
                // Pins are dropped before relinquish because takeEffectOffTemporary returns early
                // unless the function is still obtained here. Swapping the two calls would release
                // the mutex and leave every pin as it was.
                takeEffectOffTemporary();
                relinquish();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Unlike takeEffectOff, keeps the mutex, so the function stays obtained and still blocks
         * conflicting functions while its Ps.l pins are switched off.
         */
        public synchronized void takeEffectOffTemporary() {
            try {
                checkLocker.lock();
                // Calling this for a function not obtained here only prints a stack trace. No
                // exception reaches the caller and no pin changes.
                if (!isObtainedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }

                // A pin stays on if any other constant whose mutex is locked declares it Ps.l.
                Set<FunctionPowerStatement> others = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
                others.remove(this);

                // Only Ps.l pins are turned off; Ps.o pins stay at 0 and are not restored.
                // Example: row P6 lets Pon and RedLight run together, so turning Pon off while
                // RedLight is obtained writes 0 to XT_GPIO_CPU1 but keeps XT_VBAT_OUT_EN, which
                // RedLight also declares.
                for (Pin8917 pin : Pin8917.values()) {
                    if (this.pinsStates.get(pin) == Ps.l) {
                        boolean relativeState = false;
                        for (FunctionPowerStatement f : others) {
                            if (f.pinsStates.get(pin) == Ps.l) {
                                relativeState = true;
                                break;
                            }
                        }
                        if (!relativeState) pin.enable(false);
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 获取使用权执行该功能，获取成功的前提是：功能不与其他被占用的功能冲突
         *
         * @return
         */
        public synchronized boolean obtain() {
            try {
                checkLocker.lock();
                // checkCollisionWith returns an empty set when this function is already obtained
                // here. Repeat calls therefore reach the isLockedHere branch below and succeed
                // without relocking.
                Set<FunctionPowerStatement> collisionStateOther = checkCollisionWith(this);
                //如果有已打开能量与己冲突，报错且表明原因
                if (collisionStateOther.size() > 0) {
                    // Names of all conflicting constants go into the log line. Nothing is thrown
                    // here; takeEffectOn turns the false result into an exception.
                    StringBuilder errMsgs = new StringBuilder();
                    for (FunctionPowerStatement f : collisionStateOther) {
                        errMsgs.append(" ").append(f.name());
                    }
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + errMsgs);
                    return false;
                }


                //加应用锁
                if (this.protectionMutex.isLockedHere()) {
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                }
                // relock's result becomes the result of obtain; false leaves the function
                // unobtained.
                boolean aBoolean = this.protectionMutex.relock();
                SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + aBoolean);
                return aBoolean;
            } finally {
                checkLocker.release();
            }
        }


        public synchronized boolean isObtainedByOther() {
            try {
                checkLocker.lock();
                return this.protectionMutex.isLockedByOther();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Not synchronized on the constant; checkLocker alone serializes it. That is how
         * checkCollisionWith and getPowerStatementRunning query other constants without taking
         * their monitors.
         */
        public boolean isObtained() {
            try {
                checkLocker.lock();
                return this.protectionMutex.isLocked();
            } finally {
                checkLocker.release();
            }
        }

        public boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return this.protectionMutex.isLockedHere();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Unlocks only when held here, so a second relinquish, or one on a function held by
         * another holder, does nothing. Pins are not touched; takeEffectOff also switches them
         * off.
         */
        public synchronized void relinquish() {
            try {
                checkLocker.lock();
                if (this.protectionMutex.isLockedHere()) this.protectionMutex.unLock();
            } finally {
                checkLocker.release();
            }
        }


        /**
         * Applies only the level of the pin at ordinal 5, XT_GPIO_CPU2, and stops. For TelePhone
         * that pin is Ps.l, so it is set to 1.
         */
        private void startPhone0() {
            int amount = Pin8917.values().length;
            for (int i = 0; i < amount; ++i) {
                if (i == 5) {
                    Pin8917 pin = Pin8917.values()[i];
                    Ps ps = this.pinsStates.get(pin);
                    if (ps == Ps.l) {
                        pin.enable(true);
                    } else if (ps == Ps.o) {
                        pin.enable(false);
                    }
                    break;
                }
            }
        }

        /**
         * Applies every pin except ordinal 5. For TelePhone, XT_OUT_5V_EN, XT_ADSL_EN,
         * XT_TRACKER_EN and XT_VBAT_OUT_EN go to 1, XT_ID_GPIO2 and XT_TRACKER_POWER_EN go to 0,
         * and the rest are untouched.
         */
        private void startPhone1() {
            int amount = Pin8917.values().length;
            for (int i = 0; i < amount; ++i) {
                if (i != 5) {
                    Pin8917 pin = Pin8917.values()[i];
                    Ps ps = this.pinsStates.get(pin);
                    if (ps == Ps.l) {
                        pin.enable(true);
                    } else if (ps == Ps.o) {
                        pin.enable(false);
                    }
                }
            }
        }

        /**
         * Compatibility table. Each row gives one function's relation to the 11 functions in the
         * column order of the statements array, with 8 in cells defined by another row. The static
         * block mirrors each 0 or 1 cell into both functions' maps, so one cell per pair is
         * enough.
         */
        private static enum FunMutexTable {
            /**
             * Row P1 fills only Xdsl against itself (0), so a second holder of Xdsl collides.
             * Xdsl's relations to other functions come from later rows; for example, P5 marks
             * RedLight with Xdsl as 1.
             */
            P1(Xdsl             /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(Lookfor          /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(Dmm              /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(TelePhone        /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(RedLight         /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(Pon              /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(CableTester      /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            /**
             * Onu may run beside CableTester, Pon, RedLight, TelePhone, Dmm and Lookfor, but not
             * beside Xdsl or another holder of Onu.
             */
            P8(Onu              /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            P9(Barcode          /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(Fsm             /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(Route           /*  Route/Fsm/Barcode/Onu/CableTester/Pon/RedLight/TelePhone/Dmm/Lookfor/Xdsl*/, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            private final FunctionPowerStatement functionPowerStatement;
            /**
             * Row cells in the statements column order. A row may hold at most 11 values, since
             * more would index past that array.
             */
            private final int[] fs;

            //t: 可同时运行, n: 互斥, v: 由其他行定义
            private static final int t = 1;
            private static final int n = 0;
            /**
             * Marks a cell defined elsewhere, which the static block skips. Any value other than
             * 0, 1 or 8 makes the static block throw during class initialization.
             */
            private static final int v = 8;
            /**
             * Maps each function to an unmodifiable map of true/false. A pair never given as 0 or
             * 1 is absent, so get returns null. Every FunctionPowerStatement has a map, possibly
             * empty.
             */
            public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

            static {
                Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> tempMap = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
                // Column order for fs; it must match the order written in each row's comment.
                FunctionPowerStatement[] statements = new FunctionPowerStatement[]{Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl};
                for (FunctionPowerStatement functionPowerStatement1 : FunctionPowerStatement.values()) {
                    tempMap.put(functionPowerStatement1, new HashMap<FunctionPowerStatement, Boolean>());
                }

                for (FunMutexTable fun : FunMutexTable.values()) {
                    FunctionPowerStatement main = fun.functionPowerStatement;
                    int[] fs = fun.fs;
                    for (int index = 0; index < fs.length; ++index) {
                        Boolean canTogether;
                        if (fs[index] == n) {
                            canTogether = false;
                        } else if (fs[index] == t) {
                            canTogether = true;
                        } else if (fs[index] == v) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        // Written in both directions, so row order matters only when two rows set
                        // the same pair differently; then the later row wins.
                        tempMap.get(main).put(statements[index], canTogether);
                        tempMap.get(statements[index]).put(main, canTogether);
                    }
                }
                // Inner maps become read-only before the table is published.
                for (FunctionPowerStatement functionPowerStatement : FunctionPowerStatement.values()) {
                    Map<FunctionPowerStatement, Boolean> stk = tempMap.get(functionPowerStatement);
                    Map<FunctionPowerStatement, Boolean> utk = Collections.unmodifiableMap(stk);
                    tempMap.put(functionPowerStatement, utk);
                }
                info = Collections.unmodifiableMap(tempMap);
            }

            private FunMutexTable(FunctionPowerStatement functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            /**
             * FunMutexTable is a nested enum, so the first call here initializes it. By then all
             * FunctionPowerStatement constants exist, which the row constructors reference.
             */
            public static synchronized Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
                return info;
            }
        }
    }

    /**
     * Barcode handle that drives power and trigger through the scanner's own sysfs nodes. Access
     * is shared through the Barcode statement's mutex via obtain, isObtainedHere and relinquish.
     */
    private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {
        // Fixed configuration: trigger mode is TriggedByPin and cannot be changed. The setter
        // throws UnsupportedOperationException and refresh does nothing.
        private SystemOper.BarcodeScannerHandle.BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {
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

        // True when start_scan may still be on, so the next trigOn must write off first. Starts
        // true; trigOn and powerOff set it true, trigOff sets it false.
        private boolean isUntriggNeed = true;

        @Override
        public void powerOn() {
            // Writes the trigger off before power_status goes on, so start_scan is off at
            // power-up, and clears isUntriggNeed.
            trigOff();
            BusyBox.echo("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.echo("off", "/sys/devices/soc/soc:scan_se955/power_status");
            isUntriggNeed = true;
        }

        @Override
        public void trigOn() {
            // Forces an off-to-on change on start_scan. Two trigOn calls in a row write on, then
            // off, a 20 ms pause, then on again.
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
        public Set<Function> obtainOrCollision() {
            // Returns an empty set on success; otherwise delegates to collisionsOrItself for
            // Function.Barcode.
            if (FunctionPowerStatement.Barcode.obtain()) {
                return new HashSet<Function>();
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

        @Override
        public BarcodeBuildConfiguration barcodeBuildConfiguration() {
            return barcodeBuildConfiguration;
        }

        // 9600 baud on /dev/ttyHSL1, the same path telephoneSerialPortPath returns.
        @Override
        public int serialportBandrate() {
            return 9600;
        }

        @Override
        public String serialportName() {
            return "/dev/ttyHSL1";
        }
    };

}
