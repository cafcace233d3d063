/*
 * Works out which handheld model the app runs on and sends hardware requests to a controller built
 * for that model. getInstance reads system properties once, maps them to a Product constant,
 * builds the singleton, and has the private constructor pick the ISystemControl implementation
 * kept in a static field. Almost every instance method passes straight through to that controller:
 * power lines, PPPoE dialing, network card, GPS, lights and serial port paths. Two traffic readers
 * parse shell output themselves. The nested handle classes and enums describe peripherals that
 * controllers expose, and their numeric ids come from persisted configuration.
 */
package com.ralvivan.support.porting;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralvivan.platform.PermanentConfiguration;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommunicateShell;
import com.ralvivan.support.util.SenterDirectLog;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SystemPropOper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SystemOper {
	public static final String TAG = "SystemOper";

	/**
	 * 当前运行的产品型号
	 */
	public enum Product {
		ST306B, ST307, ST317, ST327, ST327A, ST327V2, ST327V3, ST327V4, ST327V5 ,ST327V6;
	}

	/**
	 * Lazily created singleton. It is assigned only after a model has been recognized, so a failed
	 * lookup leaves it null and the next call tries again.
	 */
	private static SystemOper mSysOper;

	/**
	 * Static controller, written only by the constructor. Some wrappers below check it for null
	 * and fall back to doing nothing or returning false. The others call it directly.
	 */
	private static ISystemControl mSysCtl;

	private Product product;

	/**
	 * 获取本机配置实例，如果无法识别当前使用的机器型号，将会抛出一个RuntimeException的异常,
	 * 同时也会在SenterDirectLog以error等级记录日志。
	 *
	 * @return 本机配置实例
	 */
	public static synchronized SystemOper getInstance() {
		// Synchronized, so concurrent first calls cannot build two instances or two controllers.
		SystemOper result = getInstanceInner();

		if (result == null) {
			// Unchecked, so callers on an unknown device fail here instead of getting a null
			// instance.
			throw new RuntimeException("Unable to detect the current product model,please contact company for updating the SDK");
		}

		return result;
	}

	/**
	 * 根据系统属性识别当前产品型号
	 */
	private static synchronized SystemOper getInstanceInner() {
		// Detection runs only while no instance exists. Once one is built, later calls skip the
		// property reads.
		if (mSysOper == null) {
			// The pt.label property, when present, takes priority over the product name and is
			// handled in the else branch.
			String ptlabel = SystemPropOper.getValueFromSysProp("pt.label");
			Product currentProdct = null;
			if (TextUtils.isEmpty(ptlabel)) {
				String res = SystemPropOper.getValueFromSysProp("ro.product.name");
				// A null property becomes an empty string, so the checks below simply match
				// nothing. Upper-casing with the English locale keeps the comparison independent
				// of the device language.
				String fliterRes = res == null ? "" : res.toUpperCase(Locale.ENGLISH);

				// The branches are tested in order and the first match wins. Only the first two
				// require a prefix; the rest accept the text anywhere in the name.
				if (fliterRes.startsWith("ST306B")) {
					currentProdct = Product.ST306B;
				} else if (fliterRes.startsWith("ST307")) {
					currentProdct = Product.ST307;
				} else if (fliterRes.contains("ST308")) {
					currentProdct = Product.ST317;
				} else if (fliterRes.contains("ST309")) {
					currentProdct = Product.ST317;
				} else if (fliterRes.contains("ST317")) {
					currentProdct = Product.ST317;
				} else if (fliterRes.contains("PDA_")) {
					// 作为ST327主板产品还是应该加以识别
					if (isBrandSenter()) {
						currentProdct = Product.ST327;
					}
				} else if (fliterRes.contains("ST327")) {
					currentProdct = Product.ST327;
				}
			} else {
				//ptlabel是默认以ST-开头的,3系列作为317产品，4系列作为327产品
				String filterPtLabel = ptlabel.trim().toUpperCase(Locale.ENGLISH);
				if (filterPtLabel.contains("ST-3")) {
					currentProdct = Product.ST317;
				} else if (filterPtLabel.contains("ST-4")) {
					currentProdct = Product.ST327;
				} else if (filterPtLabel.contains("ST-P005")) {
					currentProdct = Product.ST327A;
				} else if (filterPtLabel.contains("ST-P006")) {
					currentProdct = Product.ST327V2;
				} else if (filterPtLabel.contains("ST-P007")) {
					currentProdct = Product.ST327V3;
				} else if (filterPtLabel.contains("ST-P008")) {
					currentProdct = Product.ST327V4;
				} else if (filterPtLabel.contains("ST-P009")) {
					currentProdct = Product.ST327V5;
				}else if (filterPtLabel.contains("ST-P010")) {
					currentProdct = Product.ST327V6;
				}

			}

			/**
			 * 还是无法识别当前硬件 返回一个空，并记录日志
			 */
			if (currentProdct == null) {
				warnPlatformUnknown();
				return null;
			} else {
				mSysOper = new SystemOper(currentProdct);
			}
		}
		return mSysOper;

	}

	/**
	 * 新增产品时候在这里维护对象
	 */
	private SystemOper(Product product) {
		this.product = product;
		// Each model gets exactly one controller class; ST306B and ST307 share one. Adding a
		// Product constant needs a new case here, or the controller is set to null.
		switch (product) {
			case ST306B:
			case ST307:
				mSysCtl = new SystemCtlMSM7627();
				break;

			case ST317:
				mSysCtl = new SystemCtlMSM8625();
				break;

			case ST327:
				mSysCtl = new SystemCtlMSM8916();
				break;

			case ST327A:
				mSysCtl = new SystemCtlMSM8916HisenseSt327A();
				break;

			case ST327V2:
				mSysCtl = new SystemCtlMSM8929();
				break;
			case ST327V3:
				mSysCtl = new SystemCtlMSM8917();
				break;
			case ST327V4:
				mSysCtl = new SystemCtlMSM8937();
				break;
			case ST327V5:
				mSysCtl = new SystemCtlMSM8953();
				break;
			case ST327V6:
				mSysCtl = new SystemCtlMSM8953v6();
				break;
			default:
				mSysCtl = null;
				break;
		}
	}

	/**
	 * 查询产品型号
	 *
	 * @return 当前产品型号
	 */
	public Product getProduct() {
		return product;
	}

	public void ethoUp() {
		BusyBox.Ifconfig.Eth0.up();
	}

	public void modemPowerOn() {
		mSysCtl.modemPowerOn();
	}

	public void modemPowerOff() {
		mSysCtl.modemPowerOff();
	}

	public void ponPowerOn() {
		mSysCtl.ponPowerOn();
		// Adds a 200 ms pause after the power-on request, so callers block for at least that long.
		SystemClock.sleep(200);
	}

	public void ponPowerOff() {
		mSysCtl.ponPowerOff();
	}

	public void startNetcard() {
		SenterLog.v(TAG, "startNetcard");
		mSysCtl.startNetcard();
	}

	public void stopNetcard() {
		SenterLog.v(TAG, "stopNetcard");
		mSysCtl.stopNetcard();
	}

	public int checkPPPoEState() {
		return mSysCtl.checkPPPoEState();
	}

	public PPPoEState getPPPoEState() {
		// Maps the controller's int code through PPPoEState.ValueOf, so any code other than 1, 2
		// or 3 yields null.
		return PPPoEState.ValueOf(mSysCtl.checkPPPoEState());

	}

	public void delEth0Gateway() {
		BusyBox.Route.del_default("eth0");
	}

	public boolean checkEth0Powered() {
		return mSysCtl.checkEth0Powered();
	}

	public void startDHCP() {
		mSysCtl.startDHCP();
	}

	/**
	 * 设置宽带拨号参数
	 *
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void setPPPoEParams(String userName, String password) {
		mSysCtl.setPPPoEParams(userName, password);
	}

	public int startPPPoEDial(String userName, String password) {
		return mSysCtl.startPPPoEDial(userName, password);
	}

	public void startPPPoEDial() {
		mSysCtl.startPPPoEDial();
	}

	public void stopPPPoEDial() {
		mSysCtl.stopPPPoEDial();
	}

	public int getPPPoEError() {
		return mSysCtl.getPPPoEError();
	}

	/**
	 * 获取指定网卡当前的网络流量 如果是拔线状态，将会返回null
	 *
	 * @param node 要检测的网络节点
	 * @return 一个Long数据，数据 [0] 代表rx 即接受的流量，数据[1] 代表tx 即发送的流量
	 */
	public long[] getNetworkNodeCurrentTraffic(StNetMnger.NetworkNode node) {

		if (node == null) {
			// Checked first because node.name() below is part of the shell command.
			throw new IllegalArgumentException("node can't be null");
		}

		final String nodeText = node.name();
		// Shell logging is switched off for the two polling commands and restored by
		// printLogDefault afterwards. An exception from postShellComm would skip that restore.
		CommunicateShell.printLog(false);
		// For an ifconfig line such as "RX bytes:1024 (1.0 KiB)  TX bytes:2048 (2.0 KiB)", awk
		// field 2 is "bytes:1024". tr then deletes every b, y, t, e, s and colon character, which
		// leaves "1024".
		List<String> rx = CommunicateShell
				.postShellComm("busybox ifconfig -a " + nodeText + "|busybox grep 'RX bytes'|busybox awk '{print $2}'|busybox tr -d 'bytes:'");

		// The transmit figure is read from the same "RX bytes" line, using awk field 6. In the
		// example above that field is "bytes:2048", which becomes "2048".
		List<String> tx = CommunicateShell
				.postShellComm("busybox ifconfig -a " + nodeText + "|busybox grep 'RX bytes'|busybox awk '{print $6}'|busybox tr -d 'bytes:'");

		CommunicateShell.printLogDefault();

		// A missing interface or an empty command result gives null, which callers treat as no
		// traffic data. Only the first output line of each command is used.
		if (rx == null || tx == null || rx.size() == 0 || tx.size() == 0) {
			return null;
		}

		String rStr = rx.get(0).trim();
		String tStr = tx.get(0).trim();

		// Shell error text in either value is logged as not connected and returns null.
		if (rStr.contains("error") || tStr.contains("error")) {
			SenterLog.v("网络检测", "检测到PPPOE 未 连接");
			return null;
		}

		try {
			// Example: "1024" and "2048" give {1024, 2048}. Text that is not a number, such as a
			// blank line, throws NumberFormatException and is reported the same way as the error
			// case.
			long[] result = new long[]{Long.valueOf(rStr), Long.valueOf(tStr)};
			SenterLog.v("网络检测", "检测到PPPOE 已 连接");
			return result;
		} catch (NumberFormatException e) {
			SenterLog.v("网络检测", "检测到PPPOE 未 连接");
			return null;
		}

	}

	public long[] getPPPoECurrentTraffic() {

		CommunicateShell.printLog(false);
		// Reads the kernel's per-interface counter table instead of running ifconfig. Shell
		// logging is muted around the read, as in the method above.
		String[] pppoeTraffic = BusyBox.catLines("/proc/net/dev");
		CommunicateShell.printLogDefault();

		// An empty read returns null before any parsing.
		if (pppoeTraffic.length == 0) {
			return null;
		}
		// Only the first line containing "ppp" is used. Header lines of /proc/net/dev do not
		// contain that text.
		for (String str : pppoeTraffic) {
			if (str.contains("ppp")) {
				// Example: "ppp0: 500   7 0 0 0 0 0 0 900 9 ..." keeps the part after the colon
				// and collapses runs of whitespace, giving "500 7 0 0 0 0 0 0 900 9 ...".
				String t = str.split(":")[1].trim().replaceAll("\\s+", " ");
				String[] parts = t.split(" ");
				SenterLog.v("网络检测", "检测到PPPOE 已 连接");
				// Index 0 is the received byte count and index 8 is the first transmit column,
				// which is the transmitted byte count; the example gives {500, 900}.
				return new long[]{Long.valueOf(parts[0]), Long.valueOf(parts[8])};
			}
		}
		SenterLog.v("网络检测", "检测到PPPOE 未 连接");
		return null;
	}

	/**
	 * 获取宽带拨号参数
	 *
	 * @return 元素[0]=用户名，元素[1]=密码，
	 */
	public final String[] getPppoeUserNameAndPassword() {
		return mSysCtl.getPppoeUserNameAndPassword();
	}

	public void pppoePicState(Context context, boolean b) {
		mSysCtl.pppoePicState(context, b);
	}

	public void netcardPicState(Context context, boolean b) {
		mSysCtl.netcardPicState(context, b);
	}

	public void redLightOn() {
		// Null-guarded wrappers like this one do nothing when no controller exists, rather than
		// throwing.
		if (mSysCtl != null) {
			mSysCtl.redLightOn();
		}
	}

	public void redLightOff() {
		if (mSysCtl != null) {
			mSysCtl.redLightOff();
		}

	}

	public void cableTesterOn() {

		if (mSysCtl != null)
			mSysCtl.cableTesterOn();

	}

	public void cableTesterOff() {

		if (mSysCtl != null)
			mSysCtl.cableTesterOff();
	}

	public void telePhoneOn0() {

		if (mSysCtl != null)
			mSysCtl.telePhoneOn0();
	}

	public void telePhoneOn1() {

		if (mSysCtl != null)
			mSysCtl.telePhoneOn1();
	}

	public void telePhoneOff() {

		if (mSysCtl != null)
			mSysCtl.telePhoneOff();
	}

	public String telephoneSerialPortPath() {
		return mSysCtl.telephoneSerialPortPath();
	}

	public int telephoneBaudRate() {
		return mSysCtl.telephoneBaudRate();
	}

	public boolean isTelephoneMicNeedPowerOn() {
		return mSysCtl.isTelephoneMicNeedPowerOn();
	}

	/** 查看Modem的电源状态 */
	public boolean isModemPowered() {
		// Reports false when there is no controller, the same result as "not powered".
		return mSysCtl != null ? mSysCtl.isModemPowered() : false;
	}

	/** 查看ONU的电源状态 */
	public boolean isONUPowered() {
		return mSysCtl != null ? mSysCtl.isONUPowered() : false;
	}

	/** 打开查询频点 */
	public void lookforOn() {
		if (mSysCtl != null) {
			mSysCtl.lookforOn();
		}
	}

	public void lookforOff() {
		if (mSysCtl != null) {
			mSysCtl.lookforOff();
		}
	}

	/** 唤醒时候的操作 */
	public void onWakeUp() {
		if (mSysCtl != null) {
			mSysCtl.onWakeUp();
		}
	}

	public void onSystemBootCompleted(Context applicationContext) {
		if (mSysCtl != null) {
			mSysCtl.onSystemBootCompleted(applicationContext);
		}
	}

	/** 打开外设，dmm 上电 */
	public void dmmPowerOn() {
		if (mSysCtl != null) {
			mSysCtl.dmmPowerOn();
		}

	}

	public void dmmPowerOff() {
		if (mSysCtl != null) {
			mSysCtl.dmmPowerOff();
		}
	}

	/** 指纹打开 */
	public void fsmPowerOn() {
		if (mSysCtl != null) {
			mSysCtl.fsmPowerOn();
		}
	}

	public void fsmPowerOff() {
		if (mSysCtl != null) {
			mSysCtl.fsmPowerOff();
		}
	}

	public void onuPowerOn(ONUPinType pinType) {
		if (mSysCtl != null) {
			mSysCtl.onuPowerOn(pinType);
		}
	}

	public void onuPowerOff(ONUPinType pinType) {
		// Power-off is sent only while the controller reports the ONU as powered, so repeated
		// calls do not toggle the line again.
		if (mSysCtl != null && mSysCtl.isONUPowered()) {
			mSysCtl.onuPowerOff(pinType);
		}

	}

	/** 路由（测速模块）上电 */
	public void RouterPowerOn() {
		mSysCtl.routerPowerOn();
	}

	public void RouterPowerOff() {
		mSysCtl.routerPowerOff();
	}

	public void gpioCpu2On() {
		mSysCtl.gpioCpu2On();
	}

	public void gpioCpu2Off() {
		mSysCtl.gpioCpu2Off();
	}

	/**
	 * Each GPS call returns false when there is no controller, so a caller cannot tell that case
	 * from a failed switch.
	 */
	public boolean openGPS(Context context) {
		if (mSysCtl != null) {
			return mSysCtl.openGPS(context);
		}
		return false;
	}

	public boolean closeGPS(Context context) {
		if (mSysCtl != null) {
			return mSysCtl.closeGPS(context);
		}
		return false;
	}

	public boolean isGPSOpened(Context context) {
		if (mSysCtl != null) {
			return mSysCtl.isGPSOpened(context);
		}
		return false;
	}

	/**
	 * @param function
	 *            查看指定的function是否和当前SystemOper中的外设存在共用
	 * @return 当前集合和指定的function共用的外设集合
	 */
	public Set<Function> checkCurrentFunctionsCollisionWith(final Function function) {
		// The returned set comes entirely from the controller's bookkeeping.
		return mSysCtl.checkCurrentFunctionsCollisionWith(function);
	}

	/**
	 * 外设集合
	 */
	public enum Function {
		/**
		 * 路由
		 */
		Route,
		/**
		 * 指纹
		 */
		Fsm,
		/**
		 * dmm
		 */
		Dmm,
		/**
		 * pon
		 */
		Pon,

		/**
		 * 查频点
		 */
		Lookfor,

		/**
		 * 红灯
		 */
		RedLight,

		/**
		 * 宽带
		 */
		Xdsl,

		/**
		 * onu三针型号以及其二针型号
		 */
		Onu, Onu2Pin,

		/**
		 * 电话
		 */
		Telephone,

		/**
		 * 网络检测
		 */
		CableTester,

		/**
		 * 条形码
		 */
		Barcode,

		/**
		 * 前端tdr测线长
		 */
		Tdr

	}

	/**
	 * @return 当前产品网络检测所用的串口路径
	 */
	public String cableTesterSerialPortPath() {
		return mSysCtl.cableTesterSerialPortPath();
	}

	public String ponSerialPortPath() {
		return mSysCtl.ponSerialPortPath();
	}

	public BarcodeScannerHandle getBarcodeScannerHandle() {
		return mSysCtl.getBarcodeScannerHandle();
	}

	public void dropDHCP() {
		mSysCtl.dropDHCP();
	}

	/**
	 * 当前cpu所对应的ISystemControl实现类维护的IotHandles
	 *
	 * @return 该对象为 ISystemControl对象所维护
	 */

	public final IotHandles iotHandles() {
		// Returns the handle container the controller owns. Handles the model lacks throw
		// IllegalAccessError from their accessors.
		return mSysCtl.getIotHandles();
	}

	/**
	 * 下面的定义，请查阅指定SystemControl类得类说明
	 */
	public static abstract class IotHandles {
		/**
		 * 如果想要此类更多信息，请打开ISystemControl的
		 * {@link ISystemControl#getIotHandles()}方法说明
		 */
		private abstract static class AbstractFunctionHandle {
			/**
			 * Returns a Set of Function values computed by each concrete handle. relinquish and
			 * isObtainedHere are the matching release and ownership query.
			 */
			public abstract Set<Function> obtainOrCollision();

			public abstract boolean isObtainedHere();

			public abstract void relinquish();
		}

		/**
		 * This base accessor and every accessor below it throw IllegalAccessError. A controller's
		 * IotHandles subclass overrides only the ones its hardware supports.
		 */
		public LfHandle lfHandle() {
			throw new IllegalAccessError();
		}

		/**
		 * Concrete subclasses supply the serial port name, the persisted build configuration and
		 * power control for a chosen transceiver model.
		 */
		public abstract static class LfHandle extends AbstractFunctionHandle {
			public enum LfTransceiverModel {
				TransceiverModelA, // 135Series

				TransceiverModelB, // 134(278)Series

				TransceiverModelB2, // 134(369)Series

				TransceiverModelC, // 125Series

				TransceiverModelD;
			}

			/**
			 * Each constant carries an int id used as its stored configuration value, so ids must
			 * stay unique and must not change for saved settings to load.
			 */
			public enum LfBuildMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
				DefaultAsBuildIn(0),
				BuildOut(1);

				/**
				 * Map from id to constant, filled once when the enum class loads.
				 */
				final private static HashMap<Integer, LfBuildMode> cache = new HashMap<Integer, LfBuildMode>();

				static {
					// Runs after the constants exist. A repeated id throws AssertionError during
					// class initialization, so the first use of the enum fails instead of silently
					// keeping one entry.
					for (LfBuildMode temp : LfBuildMode.values()) {
						if (cache.get(temp.uniqueConfigurationValue()) != null) {
							throw new AssertionError("ID相同的配置被引入");
						} else {
							cache.put(temp.uniqueConfigurationValue(), temp);
						}
					}
				}

				private final int id;

				private LfBuildMode(int id) {
					this.id = id;
				}

				@Override
				public int uniqueConfigurationValue() {
					return this.id;
				}
			}

			/**
			 * Read and write access to the stored build mode. The setter can throw IOException,
			 * and lfBuildModeRevisable reports whether the mode may be changed.
			 */
			public abstract static class LfBuildConfiguration {
				public abstract void lfBuildMode(LfBuildMode configurationAsEnum) throws IOException;

				public abstract LfBuildMode lfBuildMode();

				public abstract boolean lfBuildModeRevisable();
			}

			public LfHandle() {
				super();
			}

			public abstract String serialportName();

			public abstract LfBuildConfiguration lfBuildConfiguration();

			public abstract void powerOn(LfTransceiverModel transceiverModel);

			public abstract void powerOff();
		}

		public UhfHandle uhfHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class UhfHandle extends AbstractFunctionHandle {
			public enum UhfBuildMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
				DefaultAsBuildOut(0),
				BuildIn(1);

				final private static HashMap<Integer, UhfBuildMode> cache = new HashMap<Integer, UhfBuildMode>();

				static {
					for (UhfBuildMode temp : UhfBuildMode.values()) {
						if (cache.get(temp.uniqueConfigurationValue()) != null) {
							// Same duplicate-id check as the other configuration enums, but this
							// error has no message.
							throw new AssertionError();
						} else {
							cache.put(temp.uniqueConfigurationValue(), temp);
						}
					}
				}

				private final int id;

				private UhfBuildMode(int id) {
					this.id = id;
				}

				@Override
				public int uniqueConfigurationValue() {
					return this.id;
				}
			}

			public abstract static class UhfBuildConfiguration {
				public abstract void uhfBuildMode(UhfBuildMode configurationAsEnum) throws IOException;

				public abstract UhfBuildMode uhfBuildMode();

				public abstract boolean uhfBuildModeRevisable();
			}

			public UhfHandle() {
				super();
			}

			public abstract String serialportName();

			public abstract UhfBuildConfiguration uhfBuildConfiguration();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public FarIrHandle farIrHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class FarIrHandle extends AbstractFunctionHandle {
			public enum FarIrBuildMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
				DefaultAsBuildIn(0),
				JacketAsFarIrWithRs485(1),
				/**
				 * Ids need not be sequential or non-negative; -1 is a valid key as long as no
				 * other constant uses it.
				 */
				DefaultAsBuildOut(-1),
				;

				final private static HashMap<Integer, FarIrBuildMode> cache = new HashMap<Integer, FarIrBuildMode>();

				static {
					for (FarIrBuildMode temp : FarIrBuildMode.values()) {
						if (cache.get(temp.uniqueConfigurationValue()) != null) {
							throw new AssertionError("ID相同的配置被引入");
						} else {
							cache.put(temp.uniqueConfigurationValue(), temp);
						}
					}
				}

				private final int id;

				private FarIrBuildMode(int id) {
					this.id = id;
				}

				@Override
				public int uniqueConfigurationValue() {
					return this.id;
				}
			}

			public abstract static class FarIrBuildConfiguration {
				public abstract void farIrBuildMode(FarIrBuildMode configurationAsEnum) throws IOException;

				public abstract FarIrBuildMode farIrBuildMode();

				public abstract boolean farIrBuildModeRevisable();
			}

			public abstract SerialPort.Attribution serialportAttribution();

			public abstract IotHandles.FarIrHandle.FarIrBuildConfiguration farIrBuildConfiguration();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public FingerPrintHandle fingerPrintHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class FingerPrintHandle extends AbstractFunctionHandle {
			public abstract SerialPort.Attribution serialportAttribution();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public PrinterHandle printerHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class PrinterHandle extends AbstractFunctionHandle {
			public abstract SerialPort.Attribution serialportAttribution();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public Rs485Handle rs485Handle() {
			throw new IllegalAccessError();
		}

		public abstract static class Rs485Handle extends AbstractFunctionHandle {
			public static abstract class Rs485BuildConfiguration {
				public abstract void rs485BuildMode(Rs485BuildMode configurationAsEnum) throws IOException;

				public abstract Rs485BuildMode rs485BuildMode();

				public abstract boolean rs485BuildModeRevisable();
			}

			public enum Rs485BuildMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
				/**
				 * The trailing comma before the semicolon is legal Java and adds no constant.
				 */
				DefaultAsNon(0), JacketAsFarIrWithRs485(1),;

				final private static HashMap<Integer, Rs485BuildMode> cache = new HashMap<Integer, Rs485BuildMode>();

				static {
					for (Rs485BuildMode temp : Rs485BuildMode.values()) {
						if (cache.get(temp.uniqueConfigurationValue()) != null) {
							throw new AssertionError("ID相同的配置被引入");
						} else {
							cache.put(temp.uniqueConfigurationValue(), temp);
						}
					}
				}

				private final int id;

				private Rs485BuildMode(int id) {
					this.id = id;
				}

				@Override
				public int uniqueConfigurationValue() {
					return this.id;
				}
			}

			public abstract String serialportName();

			public abstract Rs485BuildConfiguration rs485BuildConfiguration();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public InfraredThermometerHandle infraredThermometerHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class InfraredThermometerHandle extends AbstractFunctionHandle {
			public static abstract class InfraredThermometerBuildConfiguration {
				public abstract void infraredThermometerBuildMode(InfraredThermometerBuildMode configurationAsEnum) throws IOException;

				public abstract InfraredThermometerBuildMode infraredThermometerBuildMode();

				public abstract boolean infraredThermometerBuildModeRevisable();
			}

			public enum InfraredThermometerBuildMode implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
				/**
				 * With only one constant, the duplicate check below cannot fail until another
				 * constant is added.
				 */
				DefaultAsJacketAsInfraredThermometerInRs485Place(0),;

				final private static HashMap<Integer, InfraredThermometerBuildMode> cache = new HashMap<Integer, InfraredThermometerBuildMode>();

				static {
					for (InfraredThermometerBuildMode temp : InfraredThermometerBuildMode.values()) {
						if (cache.get(temp.uniqueConfigurationValue()) != null) {
							throw new AssertionError("ID相同的配置被引入");
						} else {
							cache.put(temp.uniqueConfigurationValue(), temp);
						}
					}
				}

				private final int id;

				private InfraredThermometerBuildMode(int id) {
					this.id = id;
				}

				@Override
				public int uniqueConfigurationValue() {
					return this.id;
				}
			}

			public abstract String serialportName();

			public abstract InfraredThermometerBuildConfiguration infraredThermometerBuildConfiguration();

			public abstract void powerOn();

			public abstract void powerOff();
		}

		public HfHandle hfHandle() {
			throw new IllegalAccessError();
		}

		public abstract static class HfHandle extends AbstractFunctionHandle {
			public abstract SerialPort.Attribution serialportAttribution();

			public abstract void powerOn();

			public abstract void powerOff();
		}

	}

	/**
	 * 当前cpu所对应的ISystemControl实现类维护的BarcodeScannerHandle
	 */

	public abstract static class BarcodeScannerHandle {
		/**
		 * Package-private constructor, so only classes in this package can subclass this handle.
		 */
		BarcodeScannerHandle() {
		}

		/**
		 * Ids here are not in declaration order: St908NoSelected uses 65534 and sits between ids
		 * 11 and 12. Reordering constants is harmless, but editing ids changes how stored settings
		 * are read back.
		 */
		public enum BarcodeModel implements PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
			@Deprecated
			DefaultTriggedByPinXorU(0), // LinuxBasedBarcode
			TriggedByPin(1), // SenterCs909Barcode
			@Deprecated
			CilicoCz100(2), // SenterCz110AbarCode

			MotorolaSE655(3), // Se655Barcode

			MotorolaSE955(4), // Se955Barcode

			HoneywellN3680(6),
			HoneywellN4313(7),
			NewLandEm3070(8),
			NewLandEm3096(9),
			MindeouE966(10),
			ZebraEm1350(11),
			St908NoSelected(65534),
			HoneywellN6603(12),
			SE2100(13);

			/**
			 * An Android SparseArray keyed by int id. Its get returns null for a missing key,
			 * which the duplicate check below relies on.
			 */
			final private static SparseArray<BarcodeModel> cache = new SparseArray<BarcodeModel>();

			static {
				for (BarcodeModel temp : BarcodeModel.values()) {
					if (cache.get(temp.uniqueConfigurationValue()) != null) {
						throw new AssertionError("ID相同的配置被引入");
					} else {
						cache.put(temp.uniqueConfigurationValue(), temp);
					}
				}
			}

			private final int id;

			private BarcodeModel(int id) {
				this.id = id;
			}

			@Override
			public int uniqueConfigurationValue() {
				return this.id;
			}
		}

		/**
		 * refresh re-reads whether the model may be changed. barcodeModelRevisable reports the
		 * result.
		 */
		public static abstract class BarcodeBuildConfiguration {
			/** 刷新其可修正性 */
			public abstract void refresh();

			public abstract void barcodeModel(BarcodeModel barCodeModel) throws IOException;

			public abstract BarcodeModel barcodeModel();

			public abstract boolean barcodeModelRevisable();
		}

		/**
		 * Same ownership contract as the IotHandles handles, declared directly because this class
		 * does not extend AbstractFunctionHandle.
		 */
		public abstract Set<Function> obtainOrCollision();

		public abstract boolean isObtainedHere();

		public abstract void relinquish();

		public abstract BarcodeBuildConfiguration barcodeBuildConfiguration();

		public abstract String serialportName();

		public abstract int serialportBandrate();

		public abstract void powerOn();

		public abstract void powerOff();

		/**
		 * trigOn and trigOff drive the scan trigger separately from powerOn and powerOff.
		 */
		public abstract void trigOn();

		public abstract void trigOff();

	}

	public enum PPPoEState {
		/**
		 * Ids are the controller's integer status codes. Declaration order does not match them, so
		 * compare with id() or ValueOf, not ordinal().
		 */
		NoDial(3), Dialing(2), DialSuc(1);

		private final int id;

		PPPoEState(int id) {
			this.id = id;
		}

		public int id() {
			return this.id;
		}

		/**
		 * Package-private lookup: 1 gives DialSuc, 2 gives Dialing and 3 gives NoDial.
		 */
		static PPPoEState ValueOf(int id) {
			switch (id) {
				case 1:
					return DialSuc;
				case 2:
					return Dialing;
				case 3:
					return NoDial;
				default:
					break;
			}
			// Any other code, for example 0 or 4, returns null instead of throwing.
			return null;
		}
	}

	/**
	 * Selects between the two-pin and three-pin variants when powering the ONU on or off.
	 */
	public enum ONUPinType {
		ONU2Pin, ONU3Pin
	}

	/**
	 * 当前信息直接由senter日志输出
	 */
	private static void warnPlatformUnknown() {
		// Logged in two languages through the direct log, at error level.
		SenterDirectLog.e("SDK", "无法检测到当前运行的产品型号，请联系公司更新SDK");// 产品型号不兼容

		SenterDirectLog.e("SDK", "Unable to detect the current product model,please contact company for updating the SDK");// 产品型号不兼容
	}

	/**
	 * 当前信息直接由senter日志输出
	 */
	public static void warnSdkVersionOutmoded() {
		SenterDirectLog.e("SDK", "当前sdk版本过旧，请联系公司更新SDK");// 当前SDK版本过旧

		SenterDirectLog.e("SDK", "The current SDK version is too old,please contact company for updating the SDK");// 当前SDK版本过旧
	}

	/**
	 * Same two-language pattern as the other warnings, worded for a run in compatible mode.
	 */
	private static void warnProductCompatibleMode() {
		SenterDirectLog.e("SDK", "无法检测到当前运行的产品型号，将以兼容模式运行，请联系公司更新SDK");

		SenterDirectLog.e("SDK", "Unable to detect the current product model,will run in compatible mode,please contact company for updating the SDK");
	}

	private static boolean isBrandSenter() {
		String res = SystemPropOper.getValueFromSysProp("ro.product.brand");
		// Trimmed and upper-cased with the English locale so brand matching ignores case and
		// surrounding spaces.
		String fliterRes = res.trim().toUpperCase(Locale.ENGLISH);
		// The fixed brand word is upper-cased the same way, so the check matches it anywhere in
		// the brand value.
		return fliterRes.contains("Senter".toUpperCase(Locale.ENGLISH));
	}

}
