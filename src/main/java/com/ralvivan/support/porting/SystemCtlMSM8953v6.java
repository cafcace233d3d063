/*
 * Controls board hardware and networking through three paths: writes to sysfs pin nodes, requests
 * sent over a local socket, and GPS broadcasts. Pin work goes through FunctionPowerStatement. Each
 * constant maps every Pin8953 node to a Ps value, and takeEffectOn claims the statement's mutex
 * before writing its pins, refusing when checkCollisionWith reports a clash. takeEffectOff lowers
 * only the pins that no other running statement still needs, then gives up the mutex. Each public
 * FunctionPowerStatement method runs between checkLocker.lock() and release(), which pair a fair
 * in-process lock with a file lock, so the two calls must stay balanced on one thread.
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

class SystemCtlMSM8953v6 extends AbstractSystemControl {

   private final static String TAG = SystemCtlMSM8953v6.class.getName();
   /**
    * Single shared instance whose constructor runs checkFile during class initialization, so the
    * lock file is created or re-permissioned before any statement is checked.
    */
   private final static CheckLocker checkLocker = new CheckLocker();

   /**
    * Gathers the functions of whatever the matching statement reports as colliding; a function
    * with no statement, or one whose statement is already held here, yields an empty set.
    */
   @Override
   public Set<SystemOper.Function> checkCurrentFunctionsCollisionWith(SystemOper.Function function) {
      HashSet<SystemOper.Function> collisions = new HashSet<SystemOper.Function>();
      for (FunctionPowerStatement functionPowerStatement : FunctionPowerStatement.values()) {
         if (functionPowerStatement.statementedFunction == function) {
            for (FunctionPowerStatement s : FunctionPowerStatement.checkCollisionWith(functionPowerStatement)) {
               collisions.add(s.statementedFunction);
            }
         }
      }
      return Collections.unmodifiableSet(collisions);
   }

   @Override
   public void ponPowerOn() {
      // Throws IllegalStateException if the Pon statement cannot be obtained; no pin is written in
      // that case.
      FunctionPowerStatement.Pon.takeEffectOn();
   }

   @Override
   public void ponPowerOff() {
      // If Pon is not held here, the pins are left alone and the following release step changes
      // nothing.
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
   public void startNetcard() {
      // The boolean result of the socket request is dropped, so the caller never learns whether
      // Ethernet came up.
      this.enableEthernet();
   }

   @Override
   public void stopNetcard() {
      this.disableEthernet();
   }

   @Override
   public boolean openGPS(Context context) {
      // sendBroadcast returns before any receiver runs, so the value returned below is the
      // provider state at the moment of the check, which may come before this action is handled.
      Intent intent = new Intent("senter.system.action.OPEN_GPS");
      intent.addFlags(0x20);
      context.sendBroadcast(intent);

      return this.isGPSOpened(context);
   }

   @Override
   public boolean closeGPS(Context context) {
      // Same pattern as openGPS; the negated check reports the provider state at call time, not
      // whether the close request was processed.
      Intent intent = new Intent("senter.system.action.CLOSE_GPS");
      intent.addFlags(0x20);
      context.sendBroadcast(intent);

      return !this.isGPSOpened(context);
   }

   @Override
   public boolean isGPSOpened(Context context) {
      // Only the GPS provider is consulted; other location providers being on does not count as
      // opened.
      LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
         return true;
      }
      return false;
   }
   @Override
   public void startDHCP() {
      SenterLog.v("SystemCtlST327V6", "startDHCP in");
      // The stop request is sent and answered before the start request goes out; both boolean
      // results are discarded.
      stopAllDhcpProcess();
      startDhcpProcess();
   }

   @Override
   public void dropDHCP() {
      stopAllDhcpProcess();
   }
   @Override
   public String[] getPppoeUserNameAndPassword() {
      String[] s1 = {""
              , ""};
      // Output comes back as lines; leading lines that contain the command text are dropped before
      // parsing starts.
      List<String> maybeDhcpSettings = CommunicateShell.postShellComm("cat /data/aimInfo");
      {
         while (maybeDhcpSettings.size() > 0) {
            if (maybeDhcpSettings.get(0).contains("cat /data/aimInfo")) {
               maybeDhcpSettings.remove(0);
            } else {
               break;
            }
         }
      }
      // Returns null when no line remains, the first line is null, or it lacks "user" in any case;
      // only the first remaining line is parsed.
      if (maybeDhcpSettings.size() == 0) {
         return null;
      }
      if (maybeDhcpSettings.get(0) == null) {
         return null;
      }
      String sstring = maybeDhcpSettings.get(0);
      if (!sstring.toUpperCase().contains("user".toUpperCase())) {
         return null;
      }
      // Whitespace runs collapse to one space, so "user  n1\tpassword   p1" splits into [user, n1,
      // password, p1] and yields {n1, p1}; a leading space adds an empty first token, giving five
      // tokens and null.
      sstring = sstring.replaceAll("\\s+", " ");
      String sttt[] = sstring.split(" ");
      if (sttt.length != 4) {
         return null;
      }
      // Keywords compare case-insensitively, while the name and password tokens are returned as
      // written.
      if (!sttt[0].toLowerCase().equals("user".toLowerCase())) {
         return null;
      }
      s1[0] = sttt[1];
      if (!sttt[2].toLowerCase().equals("password".toLowerCase())) {
         return null;
      }
      s1[1] = sttt[3];
      return s1;
   }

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


   /**
    * Asks the socket server to enable Ethernet with 20 * 1000 as the wait argument, twice what the
    * stop and DHCP requests pass; an IOException is printed and becomes false.
    */
   private boolean enableEthernet() {

      try {
         OperateBean bean = new OperateBean();

         bean.setType(OperationType.enableEthernet);
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 20 * 1000);

         return result.isOk();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   private boolean disableEthernet() {

      try {
         OperateBean bean = new OperateBean();
         bean.setType(OperationType.disableEthernet);
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10 * 1000);
         return result.isOk();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Same request shape as enableEthernet with OperationType.startDHCP: true only when the reply's
    * isOk is true.
    */
   private boolean startDhcpProcess() {
      SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
      try {
         OperateBean bean = new OperateBean();
         bean.setType(OperationType.startDHCP);
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10 * 1000);
         return result.isOk();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Sent by both startDHCP and dropDHCP, which ignore its boolean.
    */
   private boolean stopAllDhcpProcess() {
      SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
      try {
         OperateBean bean = new OperateBean();
         bean.setType(OperationType.stopDHCP);
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10 * 1000);
         return result.isOk();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Returns the reply's message code rather than a boolean, so callers receive the server's own
    * status value for the dial.
    */
   @Override
   public int startPPPoEDial(java.lang.String userName
           , java.lang.String password) {


      SenterLog.v("SystemCtlST327V6", "startPPPoE in");
      try {
         OperateBean bean = new OperateBean();
         bean.setType(OperationType.startPPPoE);
         bean.setInnerPpPoEAccount(new InnerPPPoEAccount(userName, password));
         // Dialing passes 100 * 1000, ten times the value used by the stop requests here.
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 100 * 1000);
         return result.getMsgCode();
      } catch (IOException e) {
         e.printStackTrace();
         // -239 comes only from an IOException on the request; any reply, failing or not, returns
         // its own code.
         return -239;
      }
   }

   /**
    * Sends OperationType.stopPPPoE; stopPPPoEDial discards the boolean.
    */
   private boolean stopPPPoE() {
      SenterLog.v("SystemCtlST327V6", "stopAllDhcpProcess in");
      try {
         OperateBean bean = new OperateBean();
         bean.setType(OperationType.stopPPPoE);
         OperateResultBean result = LocalSocketClient.sendRequest(bean, OperateResultBean.class, 10 * 1000);
         return result.isOk();
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public String ponSerialPortPath() {
      // Fixed device node for the PON serial port on this board.
      return "/dev/ttyMSM0";
   }

   /**
    * Each constant names one control node under /sys/senter_ctrl/. Declaration order matters
    * because the FunctionPowerStatement constructor parameters follow it, and takeEffectOn and
    * takeEffectOffTemporary write pins in this order.
    */
   private static enum Pin8953 implements IPin {
      _3V3_EN("3v3_en"),
      _5IN1_GPIO("5in1_gpio"),
      _5IN_BAT_EN("5in_bat_en"),
      BACK_5V_EN("back_5v_en"),
      BACK_GPIO1("back_gpio1"),
      BACK_GPIO2("back_gpio2"),
      BAT_BACK_EN("bat_back_en"),
      DEMO_OTG_EN("demo_otg_en"),
      GPIO_REDLIGHT("gpio_redlight"),
      LAN1_3V3_EN("lan1_3v3_en"),
      LAN1_SW("lan1_sw"),
      OPT_EN("opt_en"),
      UART4_3V3_EN("uart4_3v3_en"),
      USB_SEL("usb_sel"),
      USB_SS_EN("usb_ss_en"),
      USW_PD("usw_pd"),
      USW_SEL("usw_sel"),
      WIFI_PWR_EN("wifi_pwr_en"),
      ;

      //底层路径配置区
      private final String identificationByName;
      private final String gpioNodeName;

      private Pin8953(String nodePath) {
         // Path is fixed at construction, e.g. OPT_EN becomes /sys/senter_ctrl/opt_en.
         this.identificationByName = "/sys/senter_ctrl/" + nodePath;
         gpioNodeName = nodePath;

      }

      @Override
      public synchronized String getFullPathName() {
         return identificationByName;
      }

      @Override
      public synchronized Boolean isEnabled() {

         // True only when the node reads exactly "1" (case ignored); "0", any other text or a null
         // read gives false.
         return "1".equalsIgnoreCase(BusyBox.cat(getFullPathName()));
      }

      @Override
      public synchronized void enable(boolean enable) {
         // Writes "1" or "0" into the node through BusyBox.echo; nothing is read back to confirm
         // the write.
         BusyBox.echo(enable ? "1" : "0", getFullPathName());
      }
   }

   /**
    * Each constant pairs a Function with one Ps value per Pin8953 node, which takeEffectOn turns
    * into pin writes, and with a mutex whose lock state marks the statement as obtained.
    */
   private static enum FunctionPowerStatement {
      /**
       * Pon drives OPT_EN and UART4_3V3_EN; every other pin keeps its current value.
       */
      Pon(Function.Pon,
              Ps.x,/* _3V3_EN            */
              Ps.x,/* _5IN1_GPIO         */
              Ps.x,/* _5IN_BAT_EN        */
              Ps.x,/* BACK_5V_EN         */
              Ps.x,/* BACK_GPIO1         */
              Ps.x,/* BACK_GPIO2         */
              Ps.x,/* BAT_BACK_EN        */
              Ps.x,/* DEMO_OTG_EN        */
              Ps.x,/* GPIO_REDLIGHT      */
              Ps.x,/* LAN1_3V3_EN        */
              Ps.x,/* LAN1_SW            */
              Ps.l,/* OPT_EN             */
              Ps.l,/* UART4_3V3_EN       */
              Ps.x,/* USB_SEL            */
              Ps.x,/* USB_SS_EN          */
              Ps.x,/* USW_PD             */
              Ps.x,/* USW_SEL            */
              Ps.x,/* WIFI_PWR_EN        */
              "Pon"),
      /**
       * RedLight drives only GPIO_REDLIGHT.
       */
      RedLight(Function.RedLight,
              Ps.x,/* _3V3_EN            */
              Ps.x,/* _5IN1_GPIO         */
              Ps.x,/* _5IN_BAT_EN        */
              Ps.x,/* BACK_5V_EN         */
              Ps.x,/* BACK_GPIO1         */
              Ps.x,/* BACK_GPIO2         */
              Ps.x,/* BAT_BACK_EN        */
              Ps.x,/* DEMO_OTG_EN        */
              Ps.l,/* GPIO_REDLIGHT      */
              Ps.x,/* LAN1_3V3_EN        */
              Ps.x,/* LAN1_SW            */
              Ps.x,/* OPT_EN             */
              Ps.x,/* UART4_3V3_EN       */
              Ps.x,/* USB_SEL            */
              Ps.x,/* USB_SS_EN          */
              Ps.x,/* USW_PD             */
              Ps.x,/* USW_SEL            */
              Ps.x,/* WIFI_PWR_EN        */
              "RedLight"),

      ;

      /**
       * Rows of flags against the columns listed in the static block: 0 stores false, 1 stores
       * true, and 8 stores nothing. Rows are applied in declaration order, and each stored flag is
       * written in both directions.
       */
      private enum FunMutexTable {
         RedLightTable(RedLight, 8, 0),
         PonTable(Pon, 0, 1),
         ;

         private final FunctionPowerStatement functionPowerStatement;
         private final int[] mutexFlags;

         private FunMutexTable(FunctionPowerStatement functionPowerStatement, int... mutexFlags) {
            this.functionPowerStatement = functionPowerStatement;
            this.mutexFlags = mutexFlags;
         }


         public static final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> info;

         public static synchronized Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> getMutexInfo() {
            return info;
         }

         static {
            // With the rows above, the result is Pon -> {Pon: false, RedLight: true} and RedLight
            // -> {RedLight: false, Pon: true}. RedLightTable's 8 skips Pon and its 0 sets
            // RedLight/RedLight; PonTable then sets Pon/Pon false and Pon/RedLight true both ways.
            final Map<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>> v = new HashMap<FunctionPowerStatement, Map<FunctionPowerStatement, Boolean>>();
            // flag at index i relates the table's statement to mutexColumns[i]
            final FunctionPowerStatement[] mutexColumns = new FunctionPowerStatement[]{
                    Pon,
                    RedLight,
            };
            for (FunctionPowerStatement functionPowerStatement :
                    new FunctionPowerStatement[]{
                            Pon,
                            RedLight,
                    }) {
               // Every statement gets an empty row first, so the two-way puts below always find a
               // map; a statement missing from this list would make v.get return null there.
               v.put(functionPowerStatement, new HashMap<FunctionPowerStatement, Boolean>());
            }
            for (FunMutexTable funMutexTable : values()) {
               FunctionPowerStatement f = funMutexTable.functionPowerStatement;
               int ff[] = funMutexTable.mutexFlags;
               for (int i = 0; i < ff.length; i++) {
                  Boolean mutex;
                  if (ff[i] == 0) {
                     mutex = false;
                  } else if (ff[i] == 1) {
                     mutex = true;
                  } else if (ff[i] == 8) {
                     continue;
                  } else {
                     // Any flag other than 0, 1 or 8 aborts initialization of the table, and with
                     // it every collision check.
                     throw new IllegalArgumentException();
                  }
                  // Because each pair is written both ways, a later row can overwrite a value that
                  // an earlier row set for the same pair.
                  v.get(f).put(mutexColumns[i], mutex);
                  v.get(mutexColumns[i]).put(f, mutex);
               }
            }
            for (FunctionPowerStatement functionPowerStatement :
                    new FunctionPowerStatement[]{
                            Pon,
                            RedLight,
                    }) {
               // Rows and the outer map become read-only, so callers of getMutexInfo must copy a
               // row before changing it, as checkCollisionWith does.
               v.put(functionPowerStatement, Collections.unmodifiableMap(v.get(functionPowerStatement)));
            }
            info = Collections.unmodifiableMap(v);
         }


      }

      private final Function statementedFunction;
      /**
       * Holds an entry for every Pin8953 constant; it is filled in the constructor and only read
       * afterwards.
       */
      private final Map<Pin8953, Ps> pinsStates = new HashMap<Pin8953, Ps>();
      /**
       * isObtained, isObtainedHere and isObtainedByOther report this mutex's lock state; its name
       * is "FunctionPowerStatementFlag." plus the constructor's last argument.
       */
      private final MockMutexByLsc protectionMutex;

      /**
       * Pin parameters follow Pin8953 declaration order one for one; the trailing string only
       * names the mutex.
       */
      private FunctionPowerStatement(Function statementedFunction,
                                     Ps _3V3_EN,
                                     Ps _5IN1_GPIO,
                                     Ps _5IN_BAT_EN,
                                     Ps BACK_5V_EN,
                                     Ps BACK_GPIO1,
                                     Ps BACK_GPIO2,
                                     Ps BAT_BACK_EN,
                                     Ps DEMO_OTG_EN,
                                     Ps GPIO_REDLIGHT,
                                     Ps LAN1_3V3_EN,
                                     Ps LAN1_SW,
                                     Ps OPT_EN,
                                     Ps UART4_3V3_EN,
                                     Ps USB_SEL,
                                     Ps USB_SS_EN,
                                     Ps USW_PD,
                                     Ps USW_SEL,
                                     Ps WIFI_PWR_EN,
                                     String nameWill) {
         this.statementedFunction = statementedFunction;
         pinsStates.put(Pin8953._3V3_EN, _3V3_EN);
         pinsStates.put(Pin8953._5IN1_GPIO, _5IN1_GPIO);
         pinsStates.put(Pin8953._5IN_BAT_EN, _5IN_BAT_EN);
         pinsStates.put(Pin8953.BACK_5V_EN, BACK_5V_EN);
         pinsStates.put(Pin8953.BACK_GPIO1, BACK_GPIO1);
         pinsStates.put(Pin8953.BACK_GPIO2, BACK_GPIO2);
         pinsStates.put(Pin8953.BAT_BACK_EN, BAT_BACK_EN);
         pinsStates.put(Pin8953.DEMO_OTG_EN, DEMO_OTG_EN);
         pinsStates.put(Pin8953.GPIO_REDLIGHT, GPIO_REDLIGHT);
         pinsStates.put(Pin8953.LAN1_3V3_EN, LAN1_3V3_EN);
         pinsStates.put(Pin8953.LAN1_SW, LAN1_SW);
         pinsStates.put(Pin8953.OPT_EN, OPT_EN);
         pinsStates.put(Pin8953.UART4_3V3_EN, UART4_3V3_EN);
         pinsStates.put(Pin8953.USB_SEL, USB_SEL);
         pinsStates.put(Pin8953.USB_SS_EN, USB_SS_EN);
         pinsStates.put(Pin8953.USW_PD, USW_PD);
         pinsStates.put(Pin8953.USW_SEL, USW_SEL);
         pinsStates.put(Pin8953.WIFI_PWR_EN, WIFI_PWR_EN);
         protectionMutex = new MockMutexByLsc("FunctionPowerStatementFlag." + nameWill);

         // Keys are distinct enum constants, so this fails only when Pin8953 has a constant with
         // no put above, which stops this enum from initializing.
         if (pinsStates.size() != Pin8953.values().length) {
            throw new IllegalArgumentException();
         }
      }

      /**
       * Only row entries valued false are considered; entries valued true or absent are skipped.
       * With the table above, checking Pon looks only at Pon itself and reports it when its mutex
       * is locked but not here; RedLight's true entry is never reported.
       */
      public static Set<FunctionPowerStatement> checkCollisionWith(FunctionPowerStatement functionPowerStatement) {
         HashSet<FunctionPowerStatement> functionPowerStatements = new HashSet<FunctionPowerStatement>();
         try {
            // checkLocker is reentrant, so this nests inside obtain's own hold without taking the
            // file lock a second time.
            checkLocker.lock();

            // A statement already held here has nothing blocking it, so the empty set returns at
            // once.
            if (functionPowerStatement.isObtainedHere()) {
               return Collections.unmodifiableSet(new HashSet<FunctionPowerStatement>());
            }
            // Copies the read-only row so it can be iterated freely.
            final Map<FunctionPowerStatement, Boolean> myFunctionPowerStatementMutexTable = new HashMap<FunctionPowerStatement, Boolean>(FunMutexTable.getMutexInfo().get(functionPowerStatement));

            for (FunctionPowerStatement funItem : myFunctionPowerStatementMutexTable.keySet()) {
               Boolean isColliionFunction = myFunctionPowerStatementMutexTable.get(funItem);
               if (isColliionFunction == null || isColliionFunction) {
                  continue;
               }
               if (funItem == functionPowerStatement) {
                  if (funItem.isObtainedHere()) {
                     continue;
                  }
               }
               // isObtained counts a lock held anywhere, so a statement locked only by another
               // holder ends up in the result.
               if (!funItem.isObtained()) {
                  continue;
               }
               functionPowerStatements.add(funItem);

            }

         } finally {
            checkLocker.release();
         }
         return Collections.unmodifiableSet(functionPowerStatements);
      }

      /**
       * Reads each mutex directly under checkLocker, so statements held by other processes count as
       * running too.
       */
      private static Set<FunctionPowerStatement> getPowerStatementRunning() {
         HashSet<FunctionPowerStatement> functionPowerStatements = new HashSet<FunctionPowerStatement>();
         for (FunctionPowerStatement FunctionPowerStatement : values()) {
            if (FunctionPowerStatement.protectionMutex.isLocked()) {
               functionPowerStatements.add(FunctionPowerStatement);
            }
         }
         return Collections.unmodifiableSet(functionPowerStatements);
      }

      /**
       * Under checkLocker, makes sure the mutex is held here, turning a false obtain into
       * IllegalStateException, then writes the pins. The monitor on this constant keeps two
       * threads from applying the same statement at once.
       */
      public synchronized void takeEffectOn() {

         try {
            checkLocker.lock();

            SenterLog.d(TAG, "takeEffectOn:" + statementedFunction.name());
            if (!isObtainedHere()) {
               if (!obtain()) {
                  throw new IllegalStateException();
               }
            }

            // Ps.l pins get "1", Ps.o pins get "0" and other values are skipped; for Pon this
            // writes "1" only to OPT_EN and UART4_3V3_EN.
            for (Pin8953 pin : Pin8953.values()) {
               Ps state = pinsStates.get(pin);
               if (state == Ps.l) {
                  pin.enable(true);
               } else if (state == Ps.o) {

                  pin.enable(false);
               }
            }
         } finally {
            checkLocker.release();
         }
      }

      /**
       * Lowers pins, then releases the mutex, both within one checkLocker hold, so no other caller
       * can obtain the statement between the two steps.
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
       * Lowers this statement's pins but keeps its mutex, so it still counts as obtained and
       * takeEffectOn can raise them again without a new obtain.
       */
      public synchronized void takeEffectOffTemporary() {

         try {
            checkLocker.lock();
            // When the statement is not held here, only a stack trace is printed; the pins stay as
            // they are and no exception reaches the caller.
            if (!isObtainedHere()) {

               new IllegalStateException("function is not obtained here").printStackTrace();
               return;
            }
            // Any other statement whose mutex is locked anywhere is treated as still needing its
            // Ps.l pins.
            HashSet<FunctionPowerStatement> effectFunctions = new HashSet<FunctionPowerStatement>(getPowerStatementRunning());
            effectFunctions.remove(this);
            for (Pin8953 pin : Pin8953.values()) {
               Ps currentState = pinsStates.get(pin);
               // Only Ps.l pins are lowered; Ps.o pins keep what takeEffectOn wrote. With Pon and
               // RedLight both running, turning Pon off writes "0" to OPT_EN and UART4_3V3_EN
               // because RedLight marks them Ps.x.
               if (currentState == Ps.l) {
                  boolean otherFunctionStillLightenValue = false;
                  for (FunctionPowerStatement effectedFunction : effectFunctions) {
                     if (effectedFunction.pinsStates.get(pin) == Ps.l) {
                        otherFunctionStillLightenValue = true;
                        break;
                     }
                  }
                  if (!otherFunctionStillLightenValue) {
                     pin.enable(false);
                  }

               }
            }
         } finally {

            checkLocker.release();
         }
      }

      /**
       * Returns false and logs the colliding names when checkCollisionWith finds any; otherwise
       * returns true at once if the mutex is already held here, or else the result of relock.
       */
      public synchronized boolean obtain() {

         try {
            checkLocker.lock();
            Set<FunctionPowerStatement> manuallyAskMaster = checkCollisionWith(this);
            if (manuallyAskMaster.size() > 0) {
               StringBuilder collionFunctions = new StringBuilder();
               for (FunctionPowerStatement m : manuallyAskMaster) {
                  collionFunctions.append(" ").append(m.name());
               }

               SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + collionFunctions);
               return false;
            }
            if (protectionMutex.isLockedHere()) {
               SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " is locked here");
               return true;
            }
            SenterLog.v(TAG, "obtain:" + statementedFunction.name() + " is not locked here");

            // relock runs while checkLocker is still held, so no other caller can pass the
            // collision check in between.
            boolean result = protectionMutex.relock();
            SenterLog.d(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + result);
            return result;
         } finally {
            checkLocker.release();
         }

      }

      /**
       * Each of these queries holds checkLocker, so it never reads the mutex partway through an
       * obtain or relinquish.
       */
      public synchronized boolean isObtainedByOther() {

         try {
            checkLocker.lock();
            return protectionMutex.isLockedByOther();
         } finally {

            checkLocker.release();
         }
      }

      public synchronized boolean isObtained() {
         try {
            checkLocker.lock();
            // True for a lock held here or by another holder, which is the wider meaning
            // checkCollisionWith relies on.
            return protectionMutex.isLocked();
         } finally {

            checkLocker.release();
         }
      }

      public synchronized boolean isObtainedHere() {
         try {
            checkLocker.lock();
            return protectionMutex.isLockedHere();
         } finally {

            checkLocker.release();
         }
      }


      /**
       * Unlocks only a mutex held here; otherwise the call returns without any change.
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

   }

   /**
    * Critical section for the statement checks: a fair ReentrantLock orders threads of this
    * process, and an exclusive FileChannel lock on a shared file excludes other processes locking
    * that file. The file lock is taken on the outermost lock() and dropped on the matching
    * outermost release().
    */
   private static final class CheckLocker {

      /**
       * Static and fair, so waiting threads are granted the lock roughly in arrival order.
       */
      private static final ReentrantLock lock = new ReentrantLock(true);
      private static final File file = new File(BusyBox.boardPath("/data2/sdk/FunctionPowerStatementCheck"));
      /**
       * Stream, channel and lock are only touched by the thread holding the ReentrantLock, and
       * they are reopened after each failed lock attempt.
       */
      private FileOutputStream fileOutputStream;
      private FileChannel fileChannel;
      private FileLock fileLock;

      CheckLocker() {
         checkFile();
      }

      /**
       * Creates the directory and file by shell command when missing, and loosens ownership and
       * permissions when the file is not writable; it is also rerun after each failed lock
       * attempt.
       */
      static private void checkFile() {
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
         // Only the outermost hold takes the file lock; nested calls from the same thread just
         // raise the hold count.
         if (lock.getHoldCount() == 1) {


            // At hold count one, no file lock may remain from an earlier hold; finding one means
            // release was skipped.
            if (fileLock != null) {
               throw new IllegalStateException("fileLock!=null");
            }
            // The interrupt flag is cleared before locking because FileChannel is an interruptible
            // channel, and an interrupt during the blocking lock would close it; the saved flag is
            // set again once the lock is held.
            boolean interrupted = Thread.interrupted();

            // retry until the file lock is obtained
            while (true) {
               try {

                  if (fileOutputStream == null) {

                     // Opening for output creates or truncates the file; only its lock is used,
                     // never its contents.
                     fileOutputStream = new FileOutputStream(file);
                  }

                  if (fileChannel == null || !fileChannel.isOpen()) {
                     fileChannel = fileOutputStream.getChannel();
                  }
                  // Blocks until no other process holds this file's lock.
                  fileLock = fileChannel.lock();
                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
                  return;

               } catch (IOException e) {

                  e.printStackTrace();
               } finally {
                  // Runs only after a failed attempt. It rechecks the file, waits 100 ms and keeps
                  // any interrupt seen during the wait. It then closes and drops the channel and
                  // stream so the next pass reopens them.
                  if (fileLock == null) {
                     checkFile();
                     SystemClock.sleep(100);
                     interrupted = interrupted | Thread.interrupted();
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
       * Must be called once per lock() by the same thread; a call with no hold, or from another
       * thread, throws IllegalStateException.
       */
      public void release() {
         SenterLog.v(TAG, "CheckLocker release:");
         if (!lock.isLocked()) {
            throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
         }
         if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
         }
         // The file lock goes only when the outermost hold ends, and before the ReentrantLock is
         // unlocked, so the next thread's lock() finds fileLock null.
         if (lock.getHoldCount() == 1) {
            if (fileLock != null) {
               // Release is retried until the lock reports invalid; each exception is printed and
               // the loop tries again.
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


         lock.unlock();
      }

   }
}
