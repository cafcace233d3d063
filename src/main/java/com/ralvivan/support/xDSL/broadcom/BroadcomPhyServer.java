/*
 * Drives a Broadcom xDSL modem over a shared ModemSocket text session. It polls the modem with
 * shell commands, parses each reply through BroadcomLogicFactory into static lists of maps, copies
 * those into Bundle lists, and posts them to a manager Handler. startPhyServer spawns a thread
 * that runs run(), which resets state and calls initSocket; on success that starts a clock thread
 * posting elapsed time and a commander thread that, each cycle, drives the PVC, condition,
 * parameter, error and channel-bit readers through their runOnce methods. The readers serialize
 * modem access on operationSyncObject. They share the "adsl info --stats" reply cached by the
 * condition reader, so the condition reader must run before the parameter and error readers.
 * changeValue applies mode changes, PVC rewrites and factory restore under the same lock, while a
 * one-second timer counts how long a PVC change has waited.
 */
package com.ralvivan.support.xDSL.broadcom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.LogXdslBase;
import com.ralvivan.support.xDSL.ModemSocket;
import com.ralvivan.support.xDSL.PhyServerInterfaces;
import com.ralvivan.support.xDSL.XdslException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BroadcomPhyServer implements PhyServerInterfaces, Runnable {
	private final String TAG = "BroadcomPhyServer";
    /**
     * Set by a ChangePvc request; while true the commander skips the condition, parameter, error
     * and channel-bit readers. Only the PVC reader clears it, after a successful "wan show" while
     * ConstsXdsl.wanshowTime is still below 5.
     */
    private boolean isChangePVCnow=false;
	/**
	 * Serializes every modem command sequence: the readers, PVC changes and restore all hold it
	 * while talking to the socket.
	 */
	private Object operationSyncObject = new Object();
	/**
	 * Guards timer, task and changPvcWaittime, which changeValue and StatTask both touch from
	 * different threads.
	 */
	private Object operationSyncObjectcloseserver = new Object();
	/** 修改PVC时间 */
	private int changPvcWaittime = 0;

	/**
	 * Outcome of the latest PVC change; reset to false at the start of changeValue and when the
	 * watchdog reaches 20 ticks.
	 */
	private boolean changOkorNo = false;

	/**
	 * The first getInstance call creates the instance; later calls reuse it.
	 */
	private static BroadcomPhyServer mSingleton = null;

	private Handler MngrHandler = null;

	/**
	 * Null until initSocket runs; the command helpers return early or fail while it is null.
	 */
	private ModemSocket mModemSocket = null;

    /** BroadCom Modem数据包解析得到的包含返回参数的,每项为携带Modem不同参数的Map的列表 */
	private static List<Map<String, Object>> mresultModemConditon = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultPhyData = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultErrorStatistic = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultChannelbit = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultModemPvc = new ArrayList<Map<String, Object>>();

	private static int PvcUpdateTime = 3;

	/**
	 * Bundle copies of the map lists. They are handed to the Handler and returned by getdata, and
	 * they are rebuilt in place so earlier references see new contents.
	 */
	private ArrayList<Bundle> resultPhyData = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultErrorStatistic = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultChannelbit = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemConditon = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemPvc = new ArrayList<Bundle>();

	/**
	 * Only the clock and the commander get their own threads; these reader objects are driven by
	 * direct runOnce calls from the commander.
	 */
	private BroadcomModemPhy mDeamonModemDslParam = new BroadcomModemPhy();

	private BroadcomModemErr mDeamonModemDslErr = new BroadcomModemErr();

	private BroadcomModemCondition mDeamonModemDslCondition = new BroadcomModemCondition();

	private BroadcomChannelBit mDeamonModemChannelBit = new BroadcomChannelBit();

	private BroadcomModemCommander mDeamonModemCommander = new BroadcomModemCommander();

	private BroadcomModemPvc mDeamonModemPvc = new BroadcomModemPvc();

	private ThreadModemClock mDeamonModemClock = new ThreadModemClock();
	public static final int Const_ServerMode_ModemPhyErrorChannelbit        = 0x00000002;
	public static final int Const_ServerMode_Exit                             = 0x00000004;

	public static final int Const_id4Handler_NewData = android.R.attr.cacheColorHint;
	private static boolean b_PVCUpdata=false;

	/**
	 * Thread that runs run(), which performs one reset and initSocket; it ends once initialization
	 * returns.
	 */
	Thread mThreadStartAsBroadcom = null;

	public static final long Const_Modem_Init_Time_Max = 3000 * 100;

	/**
	 * Counts entries into showtime; it is written into the first condition Bundle on each
	 * condition update.
	 */
	private int mTimesTheModemBeenActived = 0;
	// ============================================================
	// 构造&初始化
	// ============================================================
    /**
     * The "Singleton"
     *
     * @param h 接收报告的Handler
     * @param io Modem的Socket
     * @return 单例
     */
	public static BroadcomPhyServer getInstance(Handler h,
			ModemSocket io) {
		// Only the first call's Handler is kept; use setHandlerLisener to change it later. The io
		// argument is not stored here.
		if (mSingleton == null) {
			mSingleton = new BroadcomPhyServer(h);
		}
		// 重置一下公共对象
		BroadcomLogicFactory.reset();
		return mSingleton;
	}

	public BroadcomPhyServer(Handler h) {
		LogXdslBase.i(TAG, "BroadcomPhyServer初始化");

		this.MngrHandler = h;
		// Clears the static lists so a new instance does not start with parse results left by an
		// earlier one.
		if (mresultModemConditon == null) {
		} else {
			mresultModemConditon.clear();
		}
		if (mresultPhyData == null) {
		} else {
			mresultPhyData.clear();
		}
		if (mresultErrorStatistic == null) {
		} else {
			mresultErrorStatistic.clear();
		}
		if (mresultChannelbit == null) {
		} else {
			mresultChannelbit.clear();
		}
		if (mresultModemPvc == null) {
		} else {
			mresultModemPvc.clear();
		}

	}

	@Override
	public void startPhyServer() {
		// A new init thread starts only when none is alive. Because run() ends after initSocket, a
		// later call starts a fresh reset and reconnection.
		if (null == mThreadStartAsBroadcom || !mThreadStartAsBroadcom.isAlive()) {
			mThreadStartAsBroadcom = new Thread(this, TAG + ".initSocket");
			mThreadStartAsBroadcom.start();
		}

	}

    /**
	 * 暂时只支持三种操作ChangeModemMode("ChangeModemMode"),
	 * ChangeModemPvc("ChangeModemPvc"), Restorede("Restorede"),
	 */
	@Override
	public Boolean changeValue(Bundle b) {


		Boolean result = false;
		String name = null;
		changOkorNo = false;
		try {
			// valueOf throws for a null or unknown operation name; the catch below turns that into
			// false.
			ConstsXdsl.EnumXdslOperations e = ConstsXdsl.EnumXdslOperations.valueOf(b.getString("EnumXdslOperations"));
			switch (e) {
			case ChangeModemMode:
				result = doOperationChangeModemMode(b.getString(ConstsXdsl.EnumOperationParamsChangeModemMode.KeyAimMode.name()));
				break;
			case ChangeModemPvc:
			     // Pauses the commander's other readers and gives the PVC reader a fresh budget of
			     // five "wan show" retries.
			     isChangePVCnow=true;
			     ConstsXdsl.wanshowTime=0;
				name = b.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name()).trim();
				String vpi = b.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name());
				String vci = b.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name());
				String vpi1 = "-";
				String vci1 = "-";
				// Finds the current VPI/VCI of the PVC with this name in the last "wan show"
				// Bundles. If there is no match, both stay "-", which selects the add-only path in
				// doOperationChangePvc.
				for (int i = 0; i < resultModemPvc.size(); i++) {
					if (name.equals((String) resultModemPvc.get(i).get("name"))) {
						vci1 = (String) resultModemPvc.get(i).get("VCI");
						vpi1 = (String) resultModemPvc.get(i).get("VPI");
					}

				}

				LogXdslBase.v("changeValue～～～～～～～～", "PVC设置" + vpi1 + "  /" + vci1 + "改为：" + vpi + "/" + vci);
				// Replaces any running watchdog. The new task first ticks after 1 s, then every
				// second, and StatTask gives up after 20 ticks.
				synchronized (operationSyncObjectcloseserver) {
					if (timer != null) {
						timer.cancel();
					}
					changPvcWaittime = 0;
					timer = new Timer();
					task = new StatTask();

					timer.schedule(task, 1000, 1000);
				}
				// Blocks until operationSyncObject is free, so it waits for any reader that is
				// mid-command.
				changOkorNo = doOperationChangePvc(name, vpi1, vci1, vpi, vci);
				// The timer is stopped only on success; on failure it keeps ticking until StatTask
				// cancels it at 20.
				if(changOkorNo){
					synchronized (operationSyncObjectcloseserver) {
						if(timer!=null){
							timer.cancel();
							timer=null;
							task=null;
							changPvcWaittime=0;
						}
					}
				}
				result = changOkorNo;
				break;
			case Restorede:
				result = doOperationRestored();

				break;
			default:
				break;
			}
		} catch (Exception e) {
			return false;
		}
		return result;
	}

	/**
	 * Callers already hold operationSyncObject; this method additionally locks the instance. The
	 * reply is parsed into mresultlist by the factory logic keyed by appIdToModem.
	 */
	private synchronized boolean handleInteractiveData(String sToModem, String appIdToModem, List<Map<String, Object>> mresultlist, int timout4Receive4CMD) throws InterruptedException, IOException {
		boolean result = false;
		// Enforces a minimum receive timeout: 200 becomes 500, while 2000 is kept.
		if (timout4Receive4CMD<500)
			timout4Receive4CMD=500;
		if (null == mModemSocket) {
			return result;
		}
        List<String> receivedStringList =null;
        // Thread.interrupted() clears the flag, so it is set again before returning. This lets the
        // caller's loop still see the interrupt, and no command is sent.
        if (Thread.interrupted()){
            Thread.currentThread().interrupt();
            return false;
        }
        receivedStringList= mModemSocket.interactive(sToModem, timout4Receive4CMD);
        if (receivedStringList == null)
            return false;
         LogXdslBase.v(TAG, "handleInteractiveData:receivedStringList.size() = "+receivedStringList.size());
        // A reply counts only if it has lines, contains no lock-failure line and its first line is
        // not blank. Otherwise nothing is parsed and false is returned.
        if (receivedStringList.size() > 0 && !receivedStringList.contains("Could not run command due to lock failure")) {
            if (!("".equals(receivedStringList.get(0).trim()))) {
                BroadcomLogicFactory.createLogic(appIdToModem, mresultlist).parseData(receivedStringList);
                // Only the stats reply is cached; the parameter and error readers parse this
                // cached copy instead of sending their own command.
                if (sToModem.equals("adsl info --stats")) {
                    receivedList = receivedStringList;

                }
                result = true;
            }
        } else
            return false;
        return result;
    }
    private static List <String> receivedList;
	/**
	 * The Bundle list is cleared and refilled while holding its own monitor, so code that syncs on
	 * the same list never sees it half-built. A null map list leaves the Bundle list empty.
	 */
	private void transListMap2ListBundle(List<Map<String, Object>> lm, List<Bundle> lb) {
		if (null!= lb) {
			synchronized (lb) {
				lb.clear();
				if ((null != lm)) {
					for (Map<String,Object> map : lm){
						Bundle b = new Bundle();
						for (Map.Entry<String, Object> e : map.entrySet()) {
							try {

								// A value that is not a String throws ClassCastException here; it
								// is logged and that key is left out of the Bundle.
								b.putString(e.getKey(), (String) e.getValue());
							} catch (Exception throwable) {
								throwable.printStackTrace();
							}
						}
						lb.add(b);
					}
				}
			}
		}
	}

    private Boolean doOperationChangePvc(String name, String vpi1, String vci1, String vpi, String vci) throws InterruptedException {
        synchronized (operationSyncObject) {
            boolean result = false;
            // Null or empty arguments return false before any command is sent.
            if (null == name || null == vpi || null == vci) {
                return false;
            }

            if (name.length() == 0 || vpi.length() == 0 || vci.length() == 0) {
                return false;
            }
            // The name must contain "-" followed by a 1-based number, e.g. "x-2" gives index 1 and
            // service "atm1". A name without that format throws, and changeValue turns this into
            // false.
            int pvcIndex = Integer.parseInt(name.split("-")[1]) - 1;
            String cmdSend2Modem = null;
            // With no existing PVC ("-"), only the new interface and service are added. Otherwise
            // the old service and old interface are deleted before the new ones are added.
            if (("-".equals(vpi1) || ("-".equals(vpi1)))) {

                cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";
            } else {
                cmdSend2Modem = "wan delete service atm" + pvcIndex;
                LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);

            }
            try {
                if (!("-".equals(vpi1) || ("-".equals(vpi1)))) {
                    mModemSocket.interactive(cmdSend2Modem, 1000);// 删除服务
                    cmdSend2Modem = "wan delete interface atm 0." + vpi1 + "." + vci1;// 删除接口
                    mModemSocket.interactive(cmdSend2Modem, 1000);
                    LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                    cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";// 添加接口

                }
                mModemSocket.interactive(cmdSend2Modem, 1000);
                LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                cmdSend2Modem = "wan add service atm" + pvcIndex + "/0_" + vpi + "_" + vci + " --protocol bridge";// 添加服务
                // Success is judged only by the final add-service command returning a non-null
                // reply; the earlier replies are not checked.
                List<String> retnInfo = mModemSocket.interactive(cmdSend2Modem, 1000);
                LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
                if (null == retnInfo) {
                    LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置失　败");
                } else {

                    LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");

                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Waits a second, then flags the PVC reader so the commander re-reads "wan show" on
            // its next cycle.
            Thread.sleep(1000);
            mDeamonModemPvc.updatePvc();
            LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
            return result;
        }
    }

	private Boolean doOperationRestored() throws InterruptedException {
		synchronized (operationSyncObject) {
			try {
				// Holds operationSyncObject for the 10 s command plus the 60 s sleep, so every
				// reader blocks for over a minute. initSocket then reconnects and starts any
				// helper thread that is not running.
				mModemSocket.interactive("restoredefault", 10000);
				Thread.sleep(60000);
				initSocket();
				mDeamonModemPvc.updatePvc();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

    /**
     * Same add sequence as the add-only path of doOperationChangePvc, but with 3 s timeouts and no
     * lookup of an existing PVC.
     */
    private Boolean doOperationAddPVC(String name, String vpi, String vci) throws InterruptedException {
        synchronized (operationSyncObject) {
            if (null == name) {
                return false;
            }
            String cmdSend2Modem = null;
            boolean result = false;
            // Uses the same "x-N" name format, giving service index N-1.
            int pvcIndex = Integer.parseInt(name.split("-")[1]) - 1;
            cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";// 添加接口
            try {
                cmdSend2Modem = "wan add interface atm 0." + vpi + "." + vci + " --linktype eoa";// 添加接口
                mModemSocket.interactive(cmdSend2Modem, 3000);
                cmdSend2Modem = "wan add service atm" + pvcIndex + "/0_" + vpi + "_" + vci + " --protocol bridge";
                List<String> retnInfo = mModemSocket.interactive(cmdSend2Modem, 3000);
                if (null == retnInfo) {
                    LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置失　败");
                } else {
                    LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "PVC设置结果" + "PVC设置成功");
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDeamonModemPvc.updatePvc();
            LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
            return result;
        }
    }

    /**
     * Deletes the service first and then the interface, the reverse of the add order, and flags a
     * PVC re-read afterwards.
     */
    private Boolean doOperationDeletePVC(String name, String vpi, String vci) throws InterruptedException {
        synchronized (operationSyncObject) {
            if (null == name) {
                return false;
            }
            String cmdSend2Modem = null;
            int pvcIndex = Integer.parseInt(name.split("-")[1]) - 1;
            cmdSend2Modem = "wan delete service atm" + pvcIndex;
            try {
                mModemSocket.interactive(cmdSend2Modem, 3000);
                cmdSend2Modem = "wan delete interface atm 0." + vpi + "." + vci;
                mModemSocket.interactive(cmdSend2Modem, 3000);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mDeamonModemPvc.updatePvc();
            LogXdslBase.v("doOperationChangePvc$$$$$$$$$", "cmdSend2Modem" + cmdSend2Modem);
            return false;
        }
    }

	/**
	 * A target mode whose text contains the Multimode name sends "--mod a"; any other text sends
	 * "--mod pm". Success means the modem returned a non-null reply.
	 */
	private Boolean doOperationChangeModemMode(String aimMode) throws InterruptedException {
		Boolean result = false;
		if (null == aimMode) {
			return result;
		}
		String cmdSend2Modem = "";
		if (aimMode.contains(ConstsXdsl.EnumOperationParamsChangeModemMode.Multimode.name())) {
			cmdSend2Modem = "adsl configure --mod a";
		} else {
			cmdSend2Modem = "adsl configure --mod pm";
		}
		try {
			result = null != mModemSocket.interactive(cmdSend2Modem, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 从Modem Asic 得到的数据
	 */
	@Override
	public ArrayList<Bundle> getdata(ConstsXdsl.EnumDataKinds id) {
		// Returns the live list rather than a copy. An empty list yields null for every kind
		// except Pvc, which may return an empty list; a null id returns null.
		if (id != null) {
			switch (id) {
			case Condtion:
				if (resultModemConditon.isEmpty())
					return null;
				else
					return resultModemConditon;
			case Params:
				if (resultPhyData.isEmpty())
					return null;
				else
					return resultPhyData;
			case ErrorStatistics:
				if (resultErrorStatistic.isEmpty())
					return null;
				else
					return resultErrorStatistic;
			case ChannelBits:
				if (resultChannelbit.isEmpty())
					return null;
				else
					return resultChannelbit;
			case Pvc:
                return resultModemPvc;
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void closeServer() {
		LogXdslBase.w(TAG, "closeServer");
		// Interrupts the init thread, then interrupts the clock and commander; the commander's
		// loop clears reader data as it exits. Finally "quit" is sent and the socket destroyed.
		if ((null != mThreadStartAsBroadcom) && (!mThreadStartAsBroadcom.isInterrupted())) {
			mThreadStartAsBroadcom.interrupt();
			mThreadStartAsBroadcom = null;

		}

		if (mDeamonModemClock != null) {
			mDeamonModemClock.StopThisThread();
		}
		if (mDeamonModemCommander != null) {
			mDeamonModemCommander.StopThisThread();
		}
		if (null != mModemSocket) {
			try {
				mModemSocket.interactive("quit", 500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mModemSocket.destroy();
		}

	}

	/***
	 * 初始化与Modem的连接，成功后启动时钟线程与命令线程
	 *
	 * @return 是否初始化成功
	 */
	public boolean initSocket() {

		// ---------------
		// 首先报告开始初始化 -> 然后进行初始化 -> 如果成功 ->报告正式推进
		// --> 如果失败->给出错误类型
		// ---------------
		report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(), ConstsXdsl.EnumReportKinds.InitJustStart.getIdentify(), null);

		// The socket is a shared named instance. destroy() drops any previous session before
		// communicationEstablish logs in again.
		mModemSocket = ModemSocket.getInstance("Broadcom");
		mModemSocket.destroy();
		try {
			// A false login result and any exception other than an interrupt are both reported as
			// InitError "Login fault". An interrupt returns false without a report.
			if (!mModemSocket.communicationEstablish()) {
				report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
						ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Login fault", "").getListBundle());
				mModemSocket.destroy();
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			LogXdslBase.i(TAG, "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
					ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Login fault", "").getListBundle());
			mModemSocket.destroy();
			return false;
		}

		if (null == mModemSocket) {
			report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
					ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Xdsl init fault,reason unknown", "").getListBundle());
			return false;
		}

		report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
				ConstsXdsl.EnumReportKinds.InitSuccess.getIdentify(), null);

		// The helper threads start only when they are not already alive, so a repeat initSocket
		// after a restore does not duplicate them.
		if (!mDeamonModemClock.isRunning()) {
			mDeamonModemClock.runAsThread();
		}
		if (!mDeamonModemCommander.isRunning()) {
			mDeamonModemCommander.runAsThread();
		}

		return true;

	}

	// ============================================================
	// 再发送与数据报告
	// ============================================================

    /** 再发送的数据包中，各项的标识 固定，不可以改变！ */
    private final static long MsgWhat4Report = 16843009L;
    /**
     * report_type, id and errorcode are cast to int for what, arg1 and arg2. Each message is
     * delivered 500 ms later, unlike report2MngrHandler, which sends at once.
     */
    private void report2Mnger(long report_type, long id, long errorcode, Object o) {
        if (null != MngrHandler) {
            Message m = MngrHandler.obtainMessage((int) report_type, (int) id, (int) errorcode, o);
            MngrHandler.sendMessageDelayed(m,500);//数据包延时发送
        }
    }
	// ============================================================
	// 重置各数据并初始化连接
	// ============================================================
    @Override
    public void run() {
        // Forces a new first-time pass in the commander and a PVC re-read, zeroes the activation
        // count and drops old reader data before reconnecting.
        BroadcomLogicFactory.reset();
        mDeamonModemCommander.isFirstRunn = true;
        mDeamonModemCommander.isParamsNeedUpdate = true;
        mDeamonModemCommander.isPreModeShowtime = false;
        mDeamonModemPvc.isPvcNeedUpdate = true;
        mTimesTheModemBeenActived = 0;
        mDeamonModemPvc.clear();
        mDeamonModemDslCondition.clear();
        mDeamonModemChannelBit.clear();
        mDeamonModemDslParam.clear();
        initSocket();
        return;
    }

    @Override
    public void setHandlerLisener(Handler handler) {
        MngrHandler = handler;
    }

	/**
	 * After the normal copy, it stores the activation count as a string in the first Bundle, under
	 * the idActivedTimes key from the additional refined keys. An empty result is left untouched.
	 */
	private void transListMap2ListBundle4Condtion(List<Map<String, Object>> lm,
			List<Bundle> lb) {

		if (lb == null)
			return;

		transListMap2ListBundle(lm, lb);

		if (lb.size() == 0) {
			Log.v(TAG, "LB.SIZE  =   0((((((((((((((((");
			return;
		} else {
			if (lb.get(0) != null) {
				String key = ConstsXdsl.ModemParams.Condition.RefinedKeysArrayAdditional[ConstsXdsl.ModemParams.Condition.RefinedKeysEnumAdditional.idActivedTimes.ordinal()];
				lb.get(0).putString(key, String.valueOf(mTimesTheModemBeenActived));
			}

		}
	}

	// --------------------------------------------------------
	// 抽象类的公共扩展类 - 所有逻辑类的抽象
	// --------------------------------------------------------
	abstract class BroadcomModemAbstrace implements Runnable {
		/**
		 * Base for the reader and timer classes. run() repeats runOnce until the thread is
		 * interrupted; an IOException is logged and the loop continues, while an
		 * InterruptedException clears data and exits.
		 */
		protected String TAG = "BroadcomModemAbstrace";
		/**
		 * Minimum milliseconds between periodStep returns. Subclasses that set it in their
		 * constructor override this 5 s default.
		 */
		protected long mPeriod = 5000;
		long mpretime = 0;
		public Thread mThread = null;
		ArrayList<Map<String, Object>> resultArrayList = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> resultArrayBundle = new ArrayList<Bundle>();

		@Override
		public void run() {
			LogXdslBase.w(TAG, TAG + "is Startings now");

			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (Thread.currentThread().isInterrupted()) {
						LogXdslBase.d(TAG, TAG + "::run isInterrupted，退出");
						clear();
						return;
					}
					LogXdslBase.d(TAG, TAG + "::runOnce");
					runOnce();
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogXdslBase.d(TAG, TAG + "::run 收到中止线程的信号，退出");
					clear();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					LogXdslBase.d(TAG, TAG + "::run 异常 " + e.getMessage());
				}
			}
			clear();
			LogXdslBase.d(TAG, TAG + "::run 执行完毕，退出");
		}

		/***
		 * 所有的子类都必须实现运行一次自身功能的函数。首选的方案是子类首先典型的继承periodStep()先处理一下时间控制(not
		 * mandatory). 接着在runOnce()中实现功能(mandatory)。
		 * 
		 * @throws InterruptedException
		 *             若执行该函数时被中止
		 */
		public abstract void runOnce() throws InterruptedException, IOException;

		/***
		 * 控制每次的runOnce的步伐 将判断中断和休眠放到一开始
		 * 
		 * @throws InterruptedException
		 *             当线程被中段，那么需要抛出异常，退出整个函数
		 * */
		protected void periodStep() throws InterruptedException {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// Sleeps only the rest of the period since the last step. For example, with a 3000 ms
			// period and 1200 ms elapsed, it sleeps 1800 ms. On the first call mpretime is 0, so
			// there is no sleep; wall-clock time is used, so clock changes shift the wait.
			long timeEcplise = new Date().getTime() - mpretime;
			if (timeEcplise < this.mPeriod) {
				Thread.sleep(mPeriod - timeEcplise);
			}
			mpretime = new Date().getTime();
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}

		/**
		 * 将自身变成一个线程，并且开始执行
		 * 
		 * @return 执行的线程
		 * */
		public Thread runAsThread() {
			LogXdslBase.d(TAG, TAG + "::runAsThread");
			// Prints the current call stack for the log; the new Exception is never thrown.
			new Exception().printStackTrace();
			if (!this.isRunning()) {
				mThread = new Thread(this, TAG);
				mThread.start();
			}
			return mThread;
		}

		/** 返回是否正在运行 */
		public boolean isRunning() {
			if ((mThread != null) && mThread.isAlive()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Only requests an interrupt and does not wait for the thread to end. The return value is
		 * true in every case.
		 */
		public boolean StopThisThread() {
			LogXdslBase.d(TAG, TAG + "::StopThisThread as below");
			new Exception().printStackTrace();
			if ((this.mThread != null) && (this.mThread.isAlive())) {
				this.mThread.interrupt();
			}
			return true;
		}

		/**
		 * Sends immediately without the 500 ms delay that report2Mnger adds.
		 */
		protected void report2MngrHandler(int whatType) {
			if (BroadcomPhyServer.this.MngrHandler != null) {
				Message m = MngrHandler.obtainMessage(whatType);
				MngrHandler.sendMessage(m);
			}
		}

		protected void report2MngrHandler(int whatType, Object Obj) {
			if (BroadcomPhyServer.this.MngrHandler != null) {
				Message m = MngrHandler.obtainMessage(whatType, Obj);
				MngrHandler.sendMessage(m);
			}
		}

		protected void report2MngrHandler(int whatType, int param1, int param2,
				Object Obj) {
			if (BroadcomPhyServer.this.MngrHandler != null) {
				Message m = MngrHandler.obtainMessage(whatType, param1, param2, Obj);
				MngrHandler.sendMessage(m);
			}
		}

		public ArrayList<Bundle> getData() {
			return resultArrayBundle;
		}

		/**
		 * 在中断退出的时候，需要被清除数据
		 */
		protected void clear() {

		}
	}

	/***
	 * Modem Dsl All Params
	 * 
	 */
	public class BroadcomModemPhy extends BroadcomModemAbstrace {
		public BroadcomModemPhy() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				// Parses the stats reply cached by the condition reader instead of sending a
				// command. It skips the update when nothing is cached or the reply has a
				// lock-failure line or an empty line.
				if (receivedList != null && !((receivedList.contains("Could not run command due to lock failure"))||(receivedList.contains("")))) {

                    LogXdslBase.d(TAG, "PHY开始解析－－－－－0");
                    BroadcomLogicFactory.createLogic("adsl info --stats", mresultPhyData).parseData(receivedList);

                    LogXdslBase.d(TAG, "PHY开始解析－－－－－1");
					transListMap2ListBundle(mresultPhyData, resultPhyData);
                    LogXdslBase.d(TAG, "PHY开始解析－－－－－2");
					report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Params.getIdentify(), 0, resultPhyData);
                    LogXdslBase.d(TAG, "PHY开始解析－－－－－3");
				}
			}
		}

		@Override
		protected void clear() {
			mresultPhyData.clear();
			resultPhyData.clear();
		}

	}

	// ------------------------------
	// Modem Dsl Condition
	// ------------------------------
	public class BroadcomModemCondition extends BroadcomModemAbstrace {
		public BroadcomModemCondition() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {

                // A successful read also refreshes receivedList for the parameter and error
                // readers that follow in the same cycle.
                if (true == handleInteractiveData("adsl info --stats", "BROADCOM_COMM_DSL_MODEM_CONDITION",
                        mresultModemConditon, 2000)) {
                    LogXdslBase.d(TAG, "cONFIG开始－－－－－0");
                    transListMap2ListBundle4Condtion(mresultModemConditon,
                            resultModemConditon);
                    LogXdslBase.d(TAG, "cONFIG开始－－－－－1");
					ReportMngr2Update();
				} else {
					Log.e( TAG,"adsl info --stats    命令没有收到猫的返回数据！");
					// Only the map list is cleared, so the Bundle list keeps its previous
					// contents.
					mresultModemConditon.clear();
				}
			}
		}

		public void ReportMngr2Update() {
			report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Condtion.getIdentify(), 0, resultModemConditon);
		}

		@Override
		protected void clear() {
			mresultModemConditon.clear();
			resultModemConditon.clear();
		}
	}

	/**
	 * Modem Dsl Errorcode
	 */
	public class BroadcomModemErr extends BroadcomModemAbstrace {
		public BroadcomModemErr() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
                    LogXdslBase.d(TAG, "Err开始解析－－－－－0");
                    // Parses the same cached stats reply with the error-statistics logic; unlike
                    // the parameter reader, it does no lock-failure check.
                    if (receivedList != null) {
                    BroadcomLogicFactory.createLogic("BROADCOM_COMM_DSL_ERR", mresultErrorStatistic).parseData(receivedList);
                    LogXdslBase.d(TAG, "Err开始解析－－－－－２");
				transListMap2ListBundle(mresultErrorStatistic, resultErrorStatistic);
                    LogXdslBase.d(TAG, "Err开始解析－－－－－３");
				report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.ErrorStatistics.getIdentify(), 0, resultErrorStatistic);
                    LogXdslBase.d(TAG, "Err开始解析－－－－－４");
                    }
            }
		}

		@Override
		protected void clear() {
			mresultErrorStatistic.clear();
			resultErrorStatistic.clear();
		}
	}

	/**
	 * 读取通道通讯比特率
	 */
	public class BroadcomChannelBit extends BroadcomModemAbstrace {
		public BroadcomChannelBit() {
			super();
		}

		@Override
		public void runOnce() throws InterruptedException, IOException {
			synchronized (operationSyncObject) {
				// Paces with the default 5 s period while holding operationSyncObject, so any
				// sleep here blocks other modem users.
				periodStep();
				BroadcomLogicModeCondition mlc = (BroadcomLogicModeCondition) BroadcomLogicFactory
						.getSubInstance(BroadcomLogicFactory.idInstance.idDslConfig);
				BroadcomLogicChannelbit channelbit = (BroadcomLogicChannelbit) (BroadcomLogicFactory
						.createLogic("adsl info --Bits",mresultChannelbit));
				// The bit table is fetched only in showtime; otherwise it is emptied so consumers
				// see no bits. With no config logic instance, nothing changes but the old list is
				// still reported.
				if (mlc != null) {
					if (true == mlc.isModeShowingtime()) {
						if (true == handleInteractiveData("adsl info --Bits",
								"adsl info --Bits",
								mresultChannelbit, 1000)) {
							LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^发送过要BIT图的命令\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
						} else {
							LogXdslBase.d(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^要BIT图的命令没有发送成功\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
							mresultChannelbit.clear();
						}
						transListMap2ListBundle(mresultChannelbit, resultChannelbit);
					} else {
						mresultChannelbit.clear();
						transListMap2ListBundle(mresultChannelbit, resultChannelbit);
					}
				}
				report2Mnger(MsgWhat4Report,
						ConstsXdsl.EnumDataKinds.ChannelBits.getIdentify(), 0,
						resultChannelbit);
			}
		}

		@Override
		protected void clear() {
			mresultChannelbit.clear();
			resultChannelbit.clear();
		}
	}

	private class ThreadModemClock extends BroadcomModemAbstrace {
		/** 启动时间 */
		long mtimeBegain;
		long mTimeEclipsed = 0;

		/**
		 * 每秒报告一次已运行时间
		 */
		public ThreadModemClock() {
			super();
			this.mPeriod = 1000;
			this.TAG = "ThreadModemClock";
		}

		@Override
		public void runOnce() throws InterruptedException {
			// mtimeBegain is zeroed by runAsThread, so timing restarts from the first tick of each
			// new thread. elapsedRealtime keeps counting through sleep.
			if (this.mtimeBegain == 0)
				this.mtimeBegain = SystemClock.elapsedRealtime();
			periodStep();
			this.mTimeEclipsed = SystemClock.elapsedRealtime()
					- this.mtimeBegain;
			// Elapsed milliseconds travel as arg2; values above Integer.MAX_VALUE (about 24.8
			// days) wrap in the int cast.
			report2Mnger(MsgWhat4Report,ConstsXdsl.EnumDataKinds.Time.getIdentify(), mTimeEclipsed, null);
		}

		@Override
		public boolean StopThisThread() {
			return super.StopThisThread();
		}

		/**
		 * 比较特殊的开始方式
		 */
		@Override
		public Thread runAsThread() {
			/** First Stop the Thread */
			StopThisThread();
			// Resets the start time before the new thread's first runOnce.
			this.mtimeBegain = 0;
			return super.runAsThread();
		}
	}

	private Timer timer;
	private StatTask task;
	public class StatTask extends TimerTask {

		@Override
		public void run() {
			synchronized (operationSyncObjectcloseserver) {
			// A task replaced by a newer one in changeValue cancels itself, so only the latest
			// task counts.
			if (task != this) {
				cancel();
				return;
			}
			// One tick per second; the 20th tick, about 20 s after scheduling, cancels the timer
			// and marks the change as failed.
			changPvcWaittime++;
			if (changPvcWaittime >= 20) {
				LogXdslBase.d("改PVC没有成功，想重启连接", "改PVC没有成功，想重启连接");
				if (timer != null) {
					timer.cancel();
				}
				timer = null;
				changPvcWaittime = 0;
				changOkorNo = false;
			}
			LogXdslBase.d("修改PVC计时开始，\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014", "修改PVC计时:" + changPvcWaittime + "秒");
			}
		}

		}

	/***
	 * Modem PVC，通过wan show读取
	 * 
	 */
    private class BroadcomModemPvc extends BroadcomModemAbstrace {
        private long mPeriod = 10*1000;
        boolean isPvcNeedUpdate = true;
        private BroadcomModemPvc() {
            super();
        }

        @Override
        public void runOnce() throws InterruptedException {
            // Reads only when flagged, and clears the flag first, so a failed read must set it
            // again to retry.
            if (!isPvcNeedUpdate)
                return;
            isPvcNeedUpdate=false;
            periodStep();
            boolean result=true;
            LogXdslBase.d(TAG, "************************开始wan show");
            result=Read();
            // Failures retry on later cycles until ConstsXdsl.wanshowTime reaches 5. For example,
            // five straight failures stop the retries until updatePvc or clear sets the flag
            // again.
            if ((result==false)&&ConstsXdsl.wanshowTime<5){
                isPvcNeedUpdate=true;
                ConstsXdsl.wanshowTime++;
            }else {
                if ((ConstsXdsl.wanshowTime<5)&&result==true){
                    isChangePVCnow=false;
                }
            }
            LogXdslBase.d(TAG, "************************完成wan show");
        }

        @Override
        protected void clear() {
            mresultModemPvc.clear();
            resultModemPvc.clear();
            isPvcNeedUpdate=true;
            PvcUpdateTime=3;
        }

        /**
         * Returns true only when the reply was parsed and produced at least one PVC. A parsed but
         * empty result returns false without clearing. An unparsed reply clears only the maps; an
         * IOException clears both lists.
         */
        public boolean Read() throws InterruptedException {
            synchronized (operationSyncObject) {
                boolean result = false;
                boolean isHandled = false;
                try {
                    isHandled = handleInteractiveData("wan show",
                            "wan show", mresultModemPvc, 2000);
                    LogXdslBase.d(TAG, "mresultModemPvc.size()==" + mresultModemPvc.size());
                    if (true == isHandled) {
                        if (mresultModemPvc.size() != 0) {
                            transListMap2ListBundle(mresultModemPvc, resultModemPvc);
                            LogXdslBase.v("PVC--------", "mresultModemPvc"+String.valueOf(mresultModemPvc));
                            report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Pvc.getIdentify(), 0, resultModemPvc);
                            result = true;
                        }
                    } else {
                        mresultModemPvc.clear();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mresultModemPvc.clear();
                    transListMap2ListBundle(mresultModemPvc, resultModemPvc);
                }
                return result;
            }
        }

        /**
         * Only sets the flag; the read happens on the commander's next cycle.
         */
        public void updatePvc(){
            isPvcNeedUpdate=true;
        }
    }

	/***
	 * 这家伙是个时钟来的 主要执行任务为根据时钟来控制各大类各自的行为
	 */
	private class BroadcomModemCommander extends BroadcomModemAbstrace {
		/**
		 * Last seen showtime state, compared each cycle to detect transitions.
		 */
		boolean isPreModeShowtime = false;
		boolean isFirstRunn = true;
		boolean isParamsNeedUpdate = true;

		public BroadcomModemCommander() {
			super();
			this.mPeriod = 3000;
			this.TAG = "ModemCommander";
		}

		@Override
		public void runOnce() throws InterruptedException {
			runOnceAll();
		}

		public void runOnceAll() throws InterruptedException{
			try {
				// Two periodStep calls per cycle with a 3 s period mean the second one waits about
				// 3 s again, so a cycle takes at least about 6 s before any reader work.
				periodStep();
				LogXdslBase.d(TAG, "Modem Dsl Pvc runonceall");
				runOnlyFirstTime();

					periodStep();
					mDeamonModemPvc.runOnce();

                    // While a PVC change is pending, only the PVC reader runs.
                    if (isChangePVCnow !=true){

                        mDeamonModemDslCondition.runOnce();
                        BroadcomLogicModeCondition lc = (BroadcomLogicModeCondition) (BroadcomLogicFactory
                                .createLogic("BROADCOM_COMM_DSL_MODEM_CONDITION",
                                        mresultModemConditon));
                        boolean isShowingtime = lc.isModeShowingtime();
                        // Only an entry into showtime counts. For example, false to true adds one,
                        // while true to false just marks parameters for update.
                        if (isShowingtime != isPreModeShowtime) {
                            isParamsNeedUpdate = true;
                            if (true == isShowingtime) {
                                mTimesTheModemBeenActived++;
                                LogXdslBase.d(TAG, "激活次数加1");
                            }
                            isPreModeShowtime = isShowingtime;
                        }

                        LogXdslBase.d(TAG, "Modem Dsl Config");
                        mDeamonModemDslParam.runOnce();
                        LogXdslBase.d(TAG, "Modem Dsl Param");
                        mDeamonModemDslErr.runOnce();
                        LogXdslBase.d(TAG, "Modem Dsl ErrorCode");
                        mDeamonModemChannelBit.runOnce();
                        LogXdslBase.d(TAG, "Modem Dsl ChannelBit");
                    }
			} catch (IOException e) {
				e.printStackTrace();
				mresultModemPvc.clear();
				if (!Thread.currentThread().isInterrupted()) {
					report2Mnger(MsgWhat4Report, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
							ConstsXdsl.EnumReportKinds.RunningError.getIdentify(), new XdslException("Running Error detected", e).getListBundle());
				}

				Thread.currentThread().interrupt();
                return;
			}
		}

		/**
		 * Condition reads first so the cached stats reply exists for the parameter reader. The
		 * showtime baseline is taken here, and an initial showtime counts as one activation.
		 */
		private void runOnlyFirstTime() throws InterruptedException, IOException {
			if (isFirstRunn) {
				mDeamonModemDslCondition.runOnce();
                mDeamonModemDslParam.runOnce();
                mDeamonModemPvc.runOnce();
				// condition
				BroadcomLogicModeCondition lc = (BroadcomLogicModeCondition) (BroadcomLogicFactory
						.createLogic("BROADCOM_COMM_DSL_MODEM_CONDITION",
								mresultModemConditon));
				isPreModeShowtime = lc.isModeShowingtime();
				if (isPreModeShowtime) {
					mTimesTheModemBeenActived++;
                    LogXdslBase.d(TAG+"第一次", "激活次数加1");
				}
				mDeamonModemDslErr.runOnce();
				mDeamonModemChannelBit.runOnce();
				isFirstRunn = false;
			}
		}

		@Override
		protected void clear() {
			// Clears the parameter, error, channel-bit and PVC data; the condition data is not
			// cleared here.
			mDeamonModemDslParam.clear();
			mDeamonModemDslErr.clear();
			mDeamonModemChannelBit.clear();
            mDeamonModemPvc.clear();
            mDeamonModemChannelBit.clear();

		}

	}

}
