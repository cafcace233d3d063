/*
 * Drives the board's GPIO sysfs nodes to power its device functions on and off, and passes network
 * and GPS requests to other services. Each FunctionPowerStatement constant lists which pins it
 * drives high, low or leaves alone, and the Parallell table records which pairs of functions must
 * not run together. A function must be obtained through its MockMutexByLsc before its pins are
 * written, and obtain refuses while a conflicting function is held. Every ownership check and pin
 * change runs under the shared checkLocker, which combines an in-process fair lock with a file
 * lock so that separate processes agree on the state. Ethernet, DHCP and PPPoE go as requests over
 * LocalSocketClient, and GPS is switched by broadcast.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Board-specific AbstractSystemControl. The power on/off methods for functions delegate to one
 * FunctionPowerStatement constant each, so they follow its ownership and conflict rules.
 * gpioCpu2On and gpioCpu2Off instead write their node directly.
 */
class SystemCtlMSM8929 extends AbstractSystemControl {
    private static final String TAG = SystemCtlMSM8929.class.getName();

    @Override
    public BarcodeScannerHandle getBarcodeScannerHandle() {
        // Returns the single handle built with this instance; its ownership calls go through
        // FunctionPowerStatement.Barcode.
        return barcodeScannerHandle;
    }

    /**
     * Each constant names one sysfs node under the same device directory, and enable writes "1" or
     * "0" to drive it. FunctionPowerStatement uses these constants as map keys, while startPhone0
     * and startPhone1 pick pins by ordinal, so reordering the constants changes which pin those
     * two methods write.
     */
    private enum Pin8929 implements IPin {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.72/",
                "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.72/",
                "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.72/",
                "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.72/",
                "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.72/",
                "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.72/",
                "xt_id_5v_en"),
        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.72/",
                "xt_id_gpio1");

        /**
         * Full node path, directory plus node name; isEnabled2 reads it and enable writes it.
         */
        private final String identificationByName;
        /**
         * Bare node name. It is used both to single out the three pins that are read directly and
         * as the text searched for in /d/gpio lines.
         */
        private final String gpioNodeName;
        /**
         * Shared by all constants: elapsedRealtime of the last update(). It starts at 0, so the
         * first isGpioEnabled call refreshes the cache once the device has been up for more than 3
         * s.
         */
        static long gpioStatusInfoUpdateTime = 0L;
        /**
         * Filtered /d/gpio lines from the last update(), shared by all pins. update() empties and
         * refills this same list instead of replacing it.
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();

        Pin8929(String pinDirPath, String pinName) {
            this.identificationByName = pinDirPath + pinName;
            this.gpioNodeName = pinName;
        }

        @Override
        public synchronized String getFullPathName() {
            return this.identificationByName;
        }

        /**
         * The type argument is the text searched for in the cached lines; isEnabled passes the
         * pin's own node name.
         */
        boolean isGpioEnabled(String type) {
            if (this.gpioNodeName.equalsIgnoreCase(Pin8929.XT_DSL_VBAT_EN.gpioNodeName) || this.gpioNodeName
                    .equalsIgnoreCase(Pin8929.XT_TRACKER_POWER_EN.gpioNodeName) || this.gpioNodeName
                    .equalsIgnoreCase(Pin8929.XT_TRACKER_EN.gpioNodeName)) {
                //在8929平台上,查询GPIO管脚值只有这三个特殊管脚，而且只能由读写节点判断,而不能由/d/gpio/*下的管脚标签判断是否上拉
                return isEnabled2("1");
            }

            // Every pin except the three above is read from the /d/gpio snapshot taken by
            // update(). A snapshot older than 3 s is taken again by update() before reading.
            long ctime = SystemClock.elapsedRealtime();
            if (ctime - gpioStatusInfoUpdateTime > 3 * 1000L) {
                update();
            }
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                String oneGpioInfo = gpioStatusInfo.get(i);
                if (TextUtils.isEmpty(oneGpioInfo)) {
                    continue;
                }

                // A line counts as high when it contains the name anywhere and ends in "hi". For
                // example, a trimmed line containing "(xt_adsl_en" and ending in "hi" makes
                // XT_ADSL_EN report true. The first matching line decides; no match, including an
                // empty cache, gives false.
                if (oneGpioInfo.contains(type) && oneGpioInfo.endsWith("hi")) {
                    SenterLog.w("SDK GPIO", "GPIO [" + type + "] is hi");
                    return true;
                }
            }

            SenterLog.w("SDK GPIO", "GPIO [" + type + "] is lo");
            return false;
        }

        /**
         * Compares the whole text read from the node with value, ignoring case. A node reading "1"
         * matches "1"; any other text returned by BusyBox.cat gives false.
         */
        public synchronized boolean isEnabled2(String value) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            String allUnit = BusyBox.cat(getFullPathName());
            return (value.equalsIgnoreCase(allUnit));
        }

        /**
         * Rebuilds the cache by emptying the list first. If cat yields nothing, the cache stays
         * empty and every pin that is not read directly reports low until the next refresh.
         */
        private static synchronized void update() {
            gpioStatusInfo.clear();

            //只导入xtGpio相关的信息
            String gpioDirPath = "/d/gpio";
            String nodeAllUnit = BusyBox.cat(gpioDirPath);
            // Splits on the platform line separator, falling back to "\r\n" only when the property
            // is absent.
            String[] lines = nodeAllUnit.split(System.getProperty("line.separator", "\r\n"));
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // Keeps only lines that carry an xt_ label or mention scan and that also contain
                // lo or hi; all other GPIO lines are dropped.
                if ((line.contains("(xt_") || line.contains("scan")) && (line.contains("lo") || line.contains("hi"))) {
                    gpioStatusInfo.add(line.trim());
                }

            }
            // The timestamp is taken after parsing, so the 3 s window starts when the cache is
            // ready.
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized Boolean isEnabled() {
            return isGpioEnabled(this.gpioNodeName);
        }

        @Override
        public synchronized void enable(boolean enabled) {
            // XT_VBAT_OUT_EN ignores requests to turn it off, so neither takeEffectOffTemporary
            // nor an o state can clear it. Turning it on still writes "1".
            if (this == Pin8929.XT_VBAT_OUT_EN) {
                if (!enabled) {
                    // porting hint:由于vbat_out_en必须保持电源常供电,所以此处对其进行禁止操作处理（防止乱充电,引起电池鼓包等意外）
                    return;
                }
            }
            // Writes "1" or "0" to the node; the level is not read back to confirm the write.
            BusyBox.echo(enabled ? "1" : "0", this.getFullPathName());
        }
    }

    /**
     * One constant per Function. Each row gives the desired state of all thirteen pins in the
     * constructor's parameter order, which is not Pin8929's declaration order, followed by the
     * suffix for its mutex name. Ps.l drives a pin high, Ps.o drives it low and Ps.x leaves it
     * untouched.
     */
    private enum FunctionPowerStatement {
        Pon(Function.Pon, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, "Pon"),
        CableTester(Function.CableTester, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps
                .x, "CableTester"),
        RedLight(Function.RedLight, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,
                "RedLight"),
        Lookfor(Function.Lookfor, Ps.o, Ps.l, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x,
                "Lookfor"),
        /**
         * Traced through the parameters, Xdsl drives XT_ID_GPIO2, XT_OUT_5V_EN and XT_VBAT_OUT_EN
         * high and drives XT_ADSL_EN, XT_TRACKER_EN, XT_GPIO_CPU2, XT_DSL_VBAT_EN and
         * XT_TRACKER_POWER_EN low.
         */
        Xdsl(Function.Xdsl, Ps.l, Ps.o, Ps.l, Ps.o, Ps.o, Ps.x, Ps.x, Ps.l, Ps.o, Ps.x, Ps.o, Ps.x, Ps.x, "Xdsl"),
        Onu(Function.Onu, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, "Onu"),
        Onu2Pin(Function.Onu2Pin, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x,
                "Onu2Pin"),
        /**
         * Barcode leaves every pin untouched, so for it only the mutex matters; the scanner is
         * powered through its own nodes in barcodeScannerHandle.
         */
        Barcode(Function.Barcode, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x,
                "Barcode"),
        TelePhone(Function.Telephone, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x,
                "Telephone"),
        Dmm(Function.Dmm, Ps.o, Ps.l, Ps.l, Ps.l, Ps.l, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.o, Ps.x, Ps.x, "Dmm"),
        Fsm(Function.Fsm, Ps.l, Ps.x, Ps.l, Ps.x, Ps.l, Ps.x, Ps.x, Ps.l, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, "Fsm"),
        Route(Function.Route, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.l, Ps.x, Ps.x, Ps.x, Ps.x, Ps.x, "Route");
        /**
         * Conflict table. Position i of a row refers to fs[i] in the static block below. 0 means
         * the pair must not run together, 1 means it may, and 8 leaves the pair to another row.
         * Each 0 or 1 is stored in both directions, so one entry per pair is enough. For example,
         * P2's last value 0 falls in the Xdsl column, so Lookfor and Xdsl exclude each other.
         * Onu2Pin has no row and no column, so its map stays empty.
         */
        private enum Parallell {
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            P9(Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0), P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),;
            /**
             * Outer key: a function. Inner map: other function mapped to true if the pair is
             * compatible and false if not. Pairs never given a 0 or 1 are absent, and
             * checkCollisionWith treats an absent pair like a compatible one.
             */
            public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>
                    info;

            private final FunctionPowerStatement functionPowerStatement;
            /**
             * One flag per column of the fs array in the static block; a row longer than that
             * array makes class initialization throw ArrayIndexOutOfBoundsException.
             */
            private final int[] fs;

            Parallell(FunctionPowerStatement functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            public static synchronized Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getParallellInfo() {
                return info;
            }

            static {
                Map info_mut = new HashMap();
                // Column order for every row: flag i of a row refers to fs[i].
                FunctionPowerStatement[] fs = new FunctionPowerStatement[]{FunctionPowerStatement.Route, FunctionPowerStatement.Fsm, FunctionPowerStatement.Barcode, FunctionPowerStatement.Onu, FunctionPowerStatement.CableTester, FunctionPowerStatement.Pon, FunctionPowerStatement.RedLight, FunctionPowerStatement.TelePhone, FunctionPowerStatement.Dmm, FunctionPowerStatement.Lookfor, FunctionPowerStatement.Xdsl};
                for (FunctionPowerStatement f : FunctionPowerStatement.values()) {
                    // Every function gets a map up front, so get() here and in checkCollisionWith
                    // never returns null, even for Onu2Pin, which the table never mentions.
                    info_mut.put(f, new HashMap());
                }
                for (Parallell p : Parallell.values()) {
                    FunctionPowerStatement pows = p.functionPowerStatement;
                    int[] ficfs = p.fs;
                    // Worked case: P8 (Onu) has 0 at index 3 (Onu), 1 at index 4 (CableTester) and
                    // 0 at index 10 (Xdsl). So Onu excludes itself, Onu with CableTester is
                    // allowed and Onu with Xdsl is not, each stored in both maps. A later row that
                    // writes the same pair overwrites it.
                    for (int i = 0; i < ficfs.length; i++) {
                        Boolean orS;
                        if (ficfs[i] == 0) {
                            orS = false;
                        } else if (ficfs[i] == 1) {
                            orS = true;
                        } else if (ficfs[i] == 8) {
                            continue;
                        } else {
                            // Any flag other than 0, 1 or 8 fails class initialization.
                            throw new IllegalArgumentException();
                        }
                        ((Map) info_mut.get(pows)).put(fs[i], orS);
                        ((Map) info_mut.get(fs[i])).put(pows, orS);
                    }
                }
                for (FunctionPowerStatement fw : FunctionPowerStatement.values()) {
                    // Freezes each inner map and then the outer one, so the table cannot change
                    // after the class loads.
                    info_mut.put(fw, Collections.unmodifiableMap((Map) info_mut.get(fw)));
                }
                info = Collections.unmodifiableMap(info_mut);
            }
        }

        /**
         * The Function this row serves. It is used for logging, for the Telephone special case and
         * to map results back in checkCurrentFunctionsCollisionWith.
         */
        private final Function statementedFunction;
        /**
         * key:Pin
         */
        private final Map<Pin8929, Ps> pinsStates = new HashMap<Pin8929, Ps>();
        /**
         * Mutex named "FunctionPowerStatementFlag." plus the row's label. obtain, relinquish and
         * the is-obtained checks all query it to tell whether this function is held here or by
         * another owner.
         */
        private final MockMutexByLsc protectionMutex;

        /**
         * 构造器
         *
         * @param statementedFunction
         * @param xtIdGpio2State
         * @param xtAdslEnState
         * @param xtOut5vEnState
         * @param xtTrackerEnState
         * @param xtGpioCpu2State
         * @param xtGpioRedlightState
         * @param xtGpioCpu1State
         * @param xtVbatOutEnState
         * @param xtDslVbatEnState
         * @param xtGpioSwitchState
         * @param xtTrackerPowerEnState
         * @param xtId5vEnState
         * @param xtIdGpio1State
         * @param protectionName
         */
        private FunctionPowerStatement(Function statementedFunction, Ps xtIdGpio2State, Ps xtAdslEnState, Ps
                xtOut5vEnState, Ps xtTrackerEnState, Ps xtGpioCpu2State, Ps xtGpioRedlightState, Ps xtGpioCpu1State,
                                       Ps xtVbatOutEnState, Ps xtDslVbatEnState, Ps xtGpioSwitchState, Ps
                                               xtTrackerPowerEnState, Ps xtId5vEnState, Ps xtIdGpio1State,
                                       String protectionName) {
            // Pins are keyed by constant, so the parameter order only has to match the put calls
            // below, not Pin8929's order.
            this.statementedFunction = statementedFunction;
            this.pinsStates.put(Pin8929.XT_ID_GPIO2, xtIdGpio2State);
            this.pinsStates.put(Pin8929.XT_ADSL_EN, xtAdslEnState);
            this.pinsStates.put(Pin8929.XT_OUT_5V_EN, xtOut5vEnState);
            this.pinsStates.put(Pin8929.XT_TRACKER_EN, xtTrackerEnState);
            this.pinsStates.put(Pin8929.XT_GPIO_CPU2, xtGpioCpu2State);
            this.pinsStates.put(Pin8929.XT_GPIO_REDLIGHT, xtGpioRedlightState);
            this.pinsStates.put(Pin8929.XT_GPIO_CPU1, xtGpioCpu1State);
            this.pinsStates.put(Pin8929.XT_VBAT_OUT_EN, xtVbatOutEnState);
            this.pinsStates.put(Pin8929.XT_DSL_VBAT_EN, xtDslVbatEnState);
            this.pinsStates.put(Pin8929.XT_GPIO_SWITCH, xtGpioSwitchState);
            this.pinsStates.put(Pin8929.XT_TRACKER_POWER_EN, xtTrackerPowerEnState);
            this.pinsStates.put(Pin8929.XT_ID_5V_EN, xtId5vEnState);
            this.pinsStates.put(Pin8929.XT_ID_GPIO1, xtIdGpio1State);
            protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + protectionName);

            // Catches a pin added to Pin8929 without a matching put. Such a pin would otherwise
            // read as null and be skipped by every pin loop.
            if (this.pinsStates.size() != Pin8929.values().length) {
                throw new IllegalArgumentException();
            }
            return;
        }

        /**
         * 冲突检测
         *
         * @param sf
         * @return 若有冲突, 返回冲突功能集合, 若无冲突，返回一个空集合，不返回null
         */
        public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement sf) {
            Set<FunctionPowerStatement> collis = new HashSet<FunctionPowerStatement>();
            try {
                checkLocker.lock();
                // A function already held here reports no collisions, so obtaining it again goes
                // straight on to the mutex check.
                if (sf.isObtainedHere()) {
                    return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
                }
                Map<FunctionPowerStatement, Boolean> map = new HashMap<FunctionPowerStatement, Boolean>();
                // Copies the row so that iteration runs over a private map.
                map.putAll((Map<FunctionPowerStatement, Boolean>) Parallell.getParallellInfo().get(sf));
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    FunctionPowerStatement other = null;
                    // Only pairs marked false are candidates, and a candidate counts only if its
                    // mutex is held by any owner. For example, obtaining Lookfor while Xdsl is
                    // held returns {Xdsl}. For rows whose own entry is 0, such as Xdsl, a copy
                    // held elsewhere shows up as a collision with itself.
                    if ((map.get(other = (FunctionPowerStatement) iterator.next()) != null) && (!map.get(other))) {
                        if (other == sf && other.isObtainedHere()) {
                            continue;
                        }
                        if (other.isObtained()) {
                            collis.add(other);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
            return Collections.unmodifiableSet(collis);
        }

        /**
         * 输出系统正在使用的各功能
         *
         * @return 处于启动状态的功能集合
         */
        private static Set<FunctionPowerStatement> getPowerStatementRunning() {
            // Uses isObtained, so the set includes functions held by any owner, not only by this
            // instance.
            Set<FunctionPowerStatement> set = new HashSet<FunctionPowerStatement>();
            for (FunctionPowerStatement sf : FunctionPowerStatement.values()) {
                if (sf.isObtained()) {
                    set.add(sf);
                }
            }
            return Collections.unmodifiableSet(set);
        }

        /**
         * 此功能持有的各个管脚按优先级（或者说默认项）启动
         * <p>
         * 后,如要停止使用,需调用takeEffectOff()或take EffectOffTemporary()
         */
        public synchronized void takeEffectOn() {
            try {
                checkLocker.lock();
                SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
                // Obtains first when needed. A conflict or a failed relock throws
                // IllegalStateException before any pin is touched.
                if (!this.isObtainedHere()) {
                    if (!this.obtain()) {
                        throw new IllegalStateException();
                    }
                }
                // Telephone stops after taking ownership. Its pins are written by startPhone0 or
                // startPhone1, which telePhoneOn0 and telePhoneOn1 call next.
                if (Function.Telephone == this.statementedFunction) {
                    return;
                }
                // Pins are written in Pin8929 declaration order; x pins keep whatever level
                // another function left.
                for (Pin8929 p : Pin8929.values()) {
                    Ps ps = this.pinsStates.get(p);
                    if (ps == Ps.l) {
                        p.enable(true);
                    } else if (ps == Ps.o) {
                        p.enable(false);
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Lowers this function's pins first, while it still owns them, and only then gives up
         * ownership. In the reverse order takeEffectOffTemporary would return early, because it
         * requires ownership.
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
         * Turns off only the pins this function drives high that no other running function also
         * drives high, and keeps ownership. For example, with Dmm and TelePhone both held, turning
         * Dmm off leaves all of its l pins alone, because TelePhone marks the same pins l. Pins
         * marked o are not restored.
         */
        public synchronized void takeEffectOffTemporary() {
            try {
                checkLocker.lock();
                // Without ownership it prints a stack trace and returns instead of throwing.
                if (!this.isObtainedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                Set<FunctionPowerStatement> sfset;
                // sfset and sfToOff are the same set, so removing this function from sfToOff also
                // removes it from the set scanned below.
                Set<FunctionPowerStatement> sfToOff = sfset = new HashSet<FunctionPowerStatement>(getPowerStatementRunning
                        ());//取出已启用的功能
                sfToOff.remove(FunctionPowerStatement.this);//排除自身
                Iterator allPin = Arrays.asList(Pin8929.values()).iterator();
                while (allPin.hasNext()) {
                    Pin8929 p = (Pin8929) allPin.next();

                    if (this.pinsStates.get(p) == Ps.l) {
                        /**
                         * 查夺取已启用的功能中，此pin是否在
                         */
                        boolean pinOccupied = false;
                        for (FunctionPowerStatement param : sfset) {
                            if (param.pinsStates.get(p) == Ps.l) {
                                pinOccupied = true;
                                break;
                            }
                        }
                        /**
                         * 已启用组中其它功能均未使用此pin，则禁用此pin
                         */
                        if (!pinOccupied) {
                            p.enable(false);
                        }
                    }
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Succeeds when no held function conflicts and the mutex is either already held here or
         * relock() succeeds. A conflict returns false without touching the mutex.
         */
        public synchronized boolean obtain() {
            try {
                checkLocker.lock();
                //check collision
                Set<FunctionPowerStatement> collis = checkCollisionWith(this);
                if (collis.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (FunctionPowerStatement sf : collis) {
                        sb.append(" ").append(sf.name());
                    }
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                    return false;
                }
                if (this.protectionMutex.isLockedHere()) {
                    SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                }
                boolean obtainResult = this.protectionMutex.relock();
                SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + obtainResult);
                return obtainResult;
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
         * Synchronized only through checkLocker, not on the constant; true whoever holds the
         * mutex.
         */
        public boolean isObtained() {
            try {
                checkLocker.lock();
                return this.protectionMutex.isLocked();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * @return 是否本进程和本实例已持有权限
         */
        public boolean isObtainedHere() {
            try {
                checkLocker.lock();
                return this.protectionMutex.isLockedHere();
            } finally {
                checkLocker.release();
            }
        }

        /**
         * 释放权限
         */
        public synchronized void relinquish() {
            // Unlocks only a mutex held here, so calling it when the mutex is not held, or calling
            // it twice, does nothing.
            try {
                checkLocker.lock();
                if (this.protectionMutex.isLockedHere()) {
                    this.protectionMutex.unLock();
                }
            } finally {
                checkLocker.release();
            }
        }

        /**
         * Writes only the pin at ordinal 5, XT_GPIO_CPU2. TelePhone marks that pin l, so it goes
         * high, and the loop stops after it.
         */
        private void startPhone0() {
            int pinLen = Pin8929.values().length;
            for (int i = 0; i < pinLen; i++) {
                if (i != 5) {
                    continue;
                }
                Pin8929 p = Pin8929.values()[i];
                Ps ps = this.pinsStates.get(p);
                if (ps == Ps.l) {
                    p.enable(true);
                } else if (ps == Ps.o) {
                    p.enable(false);
                }
                break;
            }
        }

        private void startPhone1() {
            int pinLen = Pin8929.values().length;
            for (int i = 0; i < pinLen; i++) {
                // Writes every TelePhone pin except XT_GPIO_CPU2, using the same l/o/x rule as
                // takeEffectOn. telePhoneOn1 takes ownership through takeEffectOn() before calling
                // it.
                if (i == 5) {
                    continue;
                }
                Pin8929 p = Pin8929.values()[i];
                Ps ps = this.pinsStates.get(p);
                if (ps == Ps.l) {
                    p.enable(true);
                } else if (ps == Ps.o) {
                    p.enable(false);
                }
            }
        }
    }

    /**
     * Two-level lock. A fair ReentrantLock serializes the threads of this process, and an
     * exclusive FileLock on a shared file serializes processes. Only the outermost lock() takes
     * the file lock and only the matching outermost release() frees it, so nested calls such as
     * takeEffectOn, obtain and checkCollisionWith reuse it.
     */
    private static final class CheckLocker {
        private static final File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Static, so every CheckLocker shares it. It also keeps two threads of one JVM from
         * calling FileChannel.lock on the same file at once, which would throw
         * OverlappingFileLockException.
         */
        private final static ReentrantLock lock = new ReentrantLock(true);

        /**
         * Non-null only while the outermost holder owns the file lock.
         */
        private FileLock fileLock;
        private FileOutputStream fileOutputStream;
        private FileChannel fileChannel;

        CheckLocker() {
            checkFile();
        }

        /**
         * Creates the directory and file through shell commands when they are absent, and changes
         * their owner and mode when the file is not writable. The results are not checked here; a
         * failure shows up as an IOException in lock().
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
            // A nested lock() by the same thread already owns the file lock, so it returns at
            // once.
            if (1 != lock.getHoldCount()) {
                return;
            }
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            // Clears the interrupt flag before FileChannel.lock, because an interrupt during that
            // call closes the channel. The flag is set again once the lock is obtained.
            boolean interrupted = Thread.interrupted();
            try {
                // retry until the file lock is obtained
                while (true) {
                    try {
                        if (fileOutputStream == null) {
                            fileOutputStream = new FileOutputStream(file);
                        }
                        if (fileChannel == null || (!fileChannel.isOpen())) {
                            fileChannel = fileOutputStream.getChannel();
                        }
                        // Blocks until no other process holds the lock.
                        fileLock = fileChannel.lock();
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // After an IOException the file is recreated if needed, and the stream and
                    // channel are reopened. The loop retries without limit, after a short pause,
                    // until the lock is obtained.
                    if (fileLock == null) {
                        checkFile();
                        SystemClock.sleep(100);
                        interrupted |= Thread.interrupted();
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
            } finally {
                // Runs only when the loop exits through an unchecked exception. The stream and
                // channel are closed so a later lock() reopens them, while the ReentrantLock stays
                // held until the caller's finally block calls release().
                if (fileLock == null) {
                    checkFile();
                    interrupted |= Thread.interrupted();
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

        /**
         * Must be called by the thread that holds the lock, once per lock(). The outermost release
         * frees the file lock before the in-process lock, so no other thread of this process
         * reaches FileChannel.lock while the file lock is still held.
         */
        public void release() {
            SenterLog.v(TAG, "CheckLocker release:");
            if (!lock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            } else if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }

            if (1 == lock.getHoldCount() && fileLock != null) {
                // Retries release until the lock reports invalid; an exception is printed and the
                // loop tries again.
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
     * The single instance used by every FunctionPowerStatement method.
     */
    private static final CheckLocker checkLocker = new CheckLocker();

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
        // True while either ONU variant is held by any owner, not only when it was powered from
        // here.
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
    public void onuPowerOn(ONUPinType type) {
        // ONU3Pin maps to the Onu row and ONU2Pin to Onu2Pin; any other value does nothing.
        switch (type) {
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOn();
                break;
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOn();
                break;
        }
    }

    @Override
    public void onuPowerOff(ONUPinType type) {
        switch (type) {
            case ONU3Pin:
                FunctionPowerStatement.Onu.takeEffectOff();
                break;
            case ONU2Pin:
                FunctionPowerStatement.Onu2Pin.takeEffectOff();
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
     * PON光模块接口
     */
    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public void gpioCpu2On() {
        // Writes the XT_GPIO_CPU2 node directly, without taking ownership or checkLocker, so it
        // can override a level set by takeEffectOn.
        BusyBox.echo("1", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void gpioCpu2Off() {
        BusyBox.echo("0", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void ponPowerOn() {
        FunctionPowerStatement.Pon.takeEffectOn();
    }

    @Override
    public void ponPowerOff() {
        FunctionPowerStatement.Pon.takeEffectOff();
    }

    /**
     * 手机接口，本设备透传口
     */
    @Override
    public String telephoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public void redLightOn() {
        FunctionPowerStatement.RedLight.takeEffectOn();
    }

    @Override
    public void redLightOff() {
        FunctionPowerStatement.RedLight.takeEffectOff();
    }

    /**
     * 网线测试接口
     */
    @Override
    public void cableTesterOn() {
        FunctionPowerStatement.CableTester.takeEffectOn();
    }

    @Override
    public void cableTesterOff() {
        FunctionPowerStatement.CableTester.takeEffectOff();
    }

    /**
     * 网线测试接口，本设备透传口
     */
    @Override
    public String cableTesterSerialPortPath() {
        // The cable tester shares the PON port, and the table marks CableTester and Pon as
        // excluding each other: P7 has 0 in the Pon column.
        return ponSerialPortPath();
    }

    /**
     * 接上功能，telephoneSerialPortPath使用
     */
    @Override
    public void telePhoneOn0() {
        // takeEffectOn only takes TelePhone's mutex, because it skips pin writes for Telephone;
        // startPhone0 then raises XT_GPIO_CPU2 alone. If obtain fails, the exception keeps
        // startPhone0 from running.
        FunctionPowerStatement.TelePhone.takeEffectOn();
        FunctionPowerStatement.TelePhone.startPhone0();
    }

    /**
     * 不接上功能，telephoneSerialPortPath不允许使用
     */
    @Override
    public void telePhoneOn1() {
        // Takes ownership the same way, then startPhone1 writes every other TelePhone pin and
        // leaves XT_GPIO_CPU2 untouched.
        FunctionPowerStatement.TelePhone.takeEffectOn();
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

    /**
     * Does nothing; dialing goes through the overload that takes credentials.
     */
    @Override
    public void startPPPoEDial() {
    }

    @Override
    public void stopPPPoEDial() {
        stopPPPoE();
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    @Override
    public void startDHCP() {
        SenterLog.v(TAG, "startDHCP in");
        // Stops any DHCP client first, so a start request always follows a stop request; both
        // results are ignored.
        stopAllDhcpProcess();
        startDhcpProcess();
    }

    @Override
    public void dropDHCP() {
        stopAllDhcpProcess();
    }

    @Override
    public String[] getPppoeUserNameAndPassword() {
        //aim info
        String[] pppoeInfo = new String[]{"", ""};
        List<String> infoList = CommunicateShell.postShellComm("cat /data/aimInfo");
        while (infoList.size() > 0) {
            // Drops leading lines that echo the command back ahead of the file's content.
            if (infoList.get(0).contains("cat /data/aimInfo")) {
                infoList.remove(0);
                continue;
            }
            break;
        }
        if (infoList.size() == 0 || infoList.get(0) == null) {
            // No output, or a null first line, gives null rather than the two empty strings.
            return null;
        } else {
            String oneInfo = infoList.get(0);
            if (!oneInfo.toUpperCase().contains("user".toUpperCase())) {
                return null;
            } else {
                // Collapses runs of whitespace and expects exactly "user <name> password
                // <secret>", with the keywords in any case. For example, "USER  u1 Password p1"
                // yields {"u1","p1"}. A fifth word, a missing keyword or a value containing spaces
                // returns null.
                String[] words = oneInfo.replaceAll("\\s+", " ").split(" ");
                if (words.length != 4) {
                    return null;
                }
                if (words[0].toLowerCase().equals("user".toLowerCase())) {
                    pppoeInfo[0] = words[1];
                } else return null;
                if (words[2].toLowerCase().equals("password".toLowerCase())) {
                    pppoeInfo[1] = words[3];
                } else return null;
                return pppoeInfo;
            }
        }
    }

    @Override
    public void onSystemBootCompleted(Context com) {
        // Each time boot completes, sets persist.ethdhcp.enabled to 0 unless it already reads "0"
        // after trimming.
        String ethdhcpEnabled = SystemPropOper.getValueFromSysProp("persist.ethdhcp.enabled");
        if (!"0".equals(ethdhcpEnabled.trim())) {
            CommunicateShell.postShellComm("setprop persist.ethdhcp.enabled  0");
        }
    }

    private static final String GPS_FUNCTION = "senter.system.action.OPEN_GPS";
    private static final String CLOSE_GPS_FUNCTION = "senter.system.action.CLOSE_GPS";

    @Override
    public boolean openGPS(Context context) {
        Intent intent = new Intent(GPS_FUNCTION);
        intent.addFlags(0x00000020);
        context.sendBroadcast(intent);

        // sendBroadcast returns without waiting for receivers, so the result is the provider state
        // at the moment of the check and may not reflect the request yet.
        return isGPSOpened(context);
    }

    @Override
    public boolean closeGPS(Context context) {
        Intent intent = new Intent(CLOSE_GPS_FUNCTION);
        intent.addFlags(0x00000020);
        context.sendBroadcast(intent);

        // Same timing as openGPS; true means the provider reported disabled at check time.
        return !isGPSOpened(context);
    }

    @Override
    public boolean isGPSOpened(Context context) {
        LocationManager alm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    private boolean enableEthernet() {
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.enableEthernet);
            // Waits up to 20 s for the reply; an I/O failure is printed and reported as false.
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 20 * 1000).isOk();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }

    private boolean disableEthernet() {
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.disableEthernet);
            // Same request pattern as enableEthernet, with a 10 s timeout.
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 10 * 1000).isOk();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }



    /**
     * Requests a DHCP start with a 10 s timeout; an I/O failure returns false.
     */
    private boolean startDhcpProcess() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.startDHCP);
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 10 * 1000).isOk();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }

    private boolean stopAllDhcpProcess() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.stopDHCP);
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 10 * 1000).isOk();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }


    @Override
    public int startPPPoEDial(String userName, String password) {
        SenterLog.v(TAG, "startPPPoE in");
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.startPPPoE);
            operateBeanParam.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
            // Waits up to 100 s and returns the service's message code; an I/O failure returns
            // -0xef instead.
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 100 * 1000).getMsgCode();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return -0xef;
    }

    private boolean stopPPPoE() {
        SenterLog.v(TAG, "stopAllDhcpProcess in");
        try {
            OperateBean operateBeanParam = new OperateBean();
            operateBeanParam.setType(OperationType.stopPPPoE);
            return LocalSocketClient.sendRequest(operateBeanParam, OperateResultBean.class, 10 * 1000).isOk();

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }


    private SystemOper.BarcodeScannerHandle barcodeScannerHandle = new SystemOper.BarcodeScannerHandle() {
        BarcodeBuildConfiguration barcodeBuildConfiguration = new BarcodeBuildConfiguration() {
            @Override
            public BarcodeModel barcodeModel() {
                return BarcodeModel.TriggedByPin;
            }

            @Override
            public void barcodeModel(BarcodeModel model) throws IOException {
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

        // True while start_scan may still be on: trigOn and powerOff set it, and trigOff clears
        // it.
        private boolean isUntriggNeed = true;

        @Override
        public void powerOn() {
            // Writes the trigger off before powering on, so power-up starts with start_scan off.
            this.trigOff();
            BusyBox.echo("on", "/sys/devices/soc.0/scan_se955.71/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.echo("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            isUntriggNeed = true;
        }

        @Override
        public void trigOn() {
            // When the trigger may still be on, writes off and waits 20 ms, so that each trigOn
            // produces an off-to-on change.
            if (isUntriggNeed) {
                this.trigOff();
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
            // Returns an empty set only when obtain() succeeds.
            if (FunctionPowerStatement.Barcode.obtain()) {
                return new HashSet<Function>(); //collision Set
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

        @Override
        public int serialportBandrate() {
            return 9600;
        }

        @Override
        public String serialportName() {
            // Same device as telephoneSerialPortPath.
            return "/dev/ttyHSL1";
        }
    };

    /**
     * Finds every row whose statementedFunction equals the argument and merges their conflicts,
     * translated back to Function values. A Function with no row yields an empty set.
     */
    @Override
    public Set<Function> checkCurrentFunctionsCollisionWith(Function function) {
        Set<Function> set = new HashSet<>();
        for (FunctionPowerStatement functionPowerStatement : FunctionPowerStatement.values()) {
            if (functionPowerStatement.statementedFunction == function) {
                Set<FunctionPowerStatement> statementSet = FunctionPowerStatement.checkCollisionWith(functionPowerStatement);
                for (FunctionPowerStatement functionPowerStatement1 : statementSet) {
                    set.add(functionPowerStatement1.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
