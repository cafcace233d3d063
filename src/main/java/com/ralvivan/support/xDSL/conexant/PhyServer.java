/*
 * Polls a modem over a shared ModemSocket by sending text commands, parsing each reply through
 * LogicFactory into static lists of maps, copying those into Bundle lists and posting them as
 * Messages to a manager Handler. startAsThread runs run(), which resets the shared state and calls
 * initSocket; once the socket connects, startServer starts the clock and commander threads
 * according to mServerMode. The commander thread calls runOnce of the config, params, channel-bit,
 * error and PVC gatherers in a fixed order, so config is parsed before params are read. Writes
 * made by doOperation and the polling queries take the same PhyServer lock. destroy stops the
 * threads and waits for the commander before releasing the socket.
 */
package com.ralvivan.support.xDSL.conexant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.support.xDSL.ConstsXdsl;
import com.ralvivan.support.xDSL.LogXdslBase;
import com.ralvivan.support.xDSL.ModemSocket;
import com.ralvivan.support.xDSL.XdslException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PhyServer implements Runnable {
	// 成员-----------
	private final String TAG = "PhyServer";

	/**
	 * Bundle lists handed out by getData and attached to Handler messages; transListMap2ListBundle
	 * clears and refills them in place, so a receiver holding one of these references sees later
	 * contents.
	 */
	private ArrayList<Bundle> resultPhyData = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultErrorStatistic = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultChannelbit = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemConditon = new ArrayList<Bundle>();
	private ArrayList<Bundle> resultModemPvc = new ArrayList<Bundle>();

	/**
	 * Static parse targets that LogicFactory logic objects fill. They are shared by every instance
	 * and are cleared by the constructor and by run().
	 */
	private static List<Map<String, Object>> mresultModemConditon = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultPhyData = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultErrorStatistic = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultChannelbit = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> mresultModemPvc = new ArrayList<Map<String, Object>>();

	/**
	 * Gatherers, one per data kind. startServer starts only the clock and the commander as
	 * threads; the commander calls runOnce of the other gatherers on its own thread.
	 */
	private ModemDslParams mDeamonModemDslParam = new ModemDslParams();
	private ModemChannelBit mDeamonModemChannelBit = new ModemChannelBit();
	private ModemDslConfig mDeamonModemDslConfig = new ModemDslConfig();
	private ModemErrorStatisticGather mDeamonErrorStatisticGather = new ModemErrorStatisticGather();
	private ThreadModemClock mDeamonModemClock = new ThreadModemClock();
	private ModemCommander mDeamonModemCommander = new ModemCommander();
	private ModemPvc mDeamonModemPvc = new ModemPvc();
	/**
	 * Counts entries into showtime since run() last reset it; transListMap2ListBundle4Condtion
	 * writes it into the first Condition bundle.
	 */
	private int mTimesTheModemBeenActived = 0;

	Thread mThreadStartAs = null;
	/**
	 * -1 matches no case in startServer, so no thread starts until setServerModeValue picks a
	 * mode.
	 */
	private int mServerMode = -1;
	public static final int Const_ServerMode_ModemPhyErrorChannelbit = 2;// 启动Modem业务
	public static final int Const_ServerMode_Exit = 4;// 停止各线程

	private Handler MngrHandler = null;

	private ModemSocket mModemSocket;

	// ---------------接口
	public static final int Const_id4Handler_NewData = (int) android.R.attr.cacheColorHint;

	/**
	 * 1000 * 300 = 300000 ms, five minutes.
	 */
	static public final long Const_Modem_Init_Time_Max = 1000 * 300;

	// 输入
	PhyServer(Handler handler) {
		LogXdslBase.i(TAG, "PhyServer初始化");
		this.MngrHandler = handler;
		// Cleared so a newly built instance does not start from data left in the static lists by
		// an earlier one.
		if (mresultModemConditon != null)
			mresultModemConditon.clear();
		if (mresultPhyData != null)
			mresultPhyData.clear();
		if (mresultErrorStatistic != null)
			mresultErrorStatistic.clear();
		if (mresultChannelbit != null)
			mresultChannelbit.clear();
		if (mresultModemPvc != null)
			mresultModemPvc.clear();
	}

	// 输出
	public ArrayList<Bundle> getData(ConstsXdsl.EnumDataKinds dataId) {
		// A null dataId, or a kind with no case below, yields null. An empty list also yields null
		// rather than an empty list, so callers only need to test for null.
		if (dataId != null)
			switch (dataId) {
				case ErrorStatistics:
					if (resultErrorStatistic.isEmpty() == true)
						return null;
					else
						return this.resultErrorStatistic;
				case ChannelBits:
					if (resultChannelbit.isEmpty() == true)
						return null;
					else
						return this.resultChannelbit;
				case Params:
					if (resultPhyData.isEmpty() == true)
						return null;
					else
						return this.resultPhyData;
				case Condtion:
					if (resultModemConditon.isEmpty() == true)
						return null;
					else
						return this.resultModemConditon;
				case Pvc:
					if (resultModemPvc.isEmpty() == true) {
						// Besides returning null, an empty PVC list sets the PVC flag, so the
						// commander's next ModemPvc.runOnce queries the modem again.
						this.mDeamonModemPvc.updatePvc();// 请求更新PVC
						return null;
					} else
						return this.resultModemPvc;
			}

		return null;

	}


	/**
	 * Rejects null or empty arguments before touching the socket. It sends "commit" only if the
	 * modify command got a non-null reply, and it returns true only when both replies are
	 * non-null. An IOException gives false.
	 */
	private synchronized boolean doOperationChangePvc(String vlanId, String vpi, String vci) throws InterruptedException {
		boolean b = false;
		if (vlanId == null || vpi == null || vci == null) {
			return false;
		}

		if (vlanId.length() == 0 || vpi.length() == 0 || vci.length() == 0)
			return false;

		List<String> receivedStringList = null;
		// For example, vlanId "atm0", vpi "0" and vci "35" build "modify atm vc intf ifname atm0
		// vpi 0 vci 35".
		String cmd = "modify atm vc intf ifname " + vlanId + " vpi " + vpi + " vci " + vci;
		try {
			receivedStringList = mModemSocket.interactive(cmd, 500);
			if (null != receivedStringList) {
				LogXdslBase.d(TAG, "getCurrentVpiVci: receivedStringList.size() = " + receivedStringList.size());
				receivedStringList = mModemSocket.interactive("commit", 500);
				if (null != receivedStringList) {
					b = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs on success and on failure alike, so the next commander pass re-reads the PVC table
		// and shows the modem's real values.
		mDeamonModemPvc.updatePvc();
		return b;
	}

	/**
	 * Synchronized on this PhyServer, the same lock handleInteractiveData takes, so a write
	 * command never interleaves with a polling query on the socket. Any exception, including a
	 * null bundle or an operation name valueOf does not know, is caught and returns false.
	 */
	synchronized public Boolean doOperation(Bundle bundle) {

		try {

			ConstsXdsl.EnumXdslOperations operation = ConstsXdsl.EnumXdslOperations.valueOf(bundle.getString("EnumXdslOperations"));
			switch (operation) {
				case ChangeModemMode:

					return doOperationChangeModemMode(bundle
							.getString(ConstsXdsl.EnumOperationParamsChangeModemMode.KeyAimMode.name()));

				case ChangeModemPvc:

					return doOperationChangePvc(bundle
									.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Name.name()),
							bundle.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vpi.name()),
							bundle.getString(ConstsXdsl.EnumOperationParamsChangeModemPvc.Vci.name()));

				default:
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}
		return false;
	}

	/**
	 * Any mode text containing the Multimode name selects "modify dsl config multi". Every other
	 * non-null text selects adsl2plusauto. The commit gets 5000 ms rather than 1000 ms.
	 */
	private synchronized boolean doOperationChangeModemMode(String modemMode) throws InterruptedException {
		// 成员
		boolean b = false;
		if (modemMode == null)
			return false;

		String cmd = null;
		if (modemMode.contains(ConstsXdsl.EnumOperationParamsChangeModemMode.Multimode.name())) {
			cmd = "modify dsl config multi";
		} else {
			cmd = "modify dsl config adsl2plusauto";
		}

		try {
			List<String> receivedStringList = mModemSocket.interactive(cmd, 1000);
			if (null != receivedStringList) {
				LogXdslBase.d(TAG, "changeCurrentModemMode: receivedStringList.size() = " + receivedStringList.size());
				receivedStringList = mModemSocket.interactive("commit", 5000);
				if (null != receivedStringList) {
					b = true;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Makes the commander re-read config, params and channel bits on its next pass, so the new
		// mode is reported.
		if (this.mDeamonModemCommander != null) {
			this.mDeamonModemCommander.isParamsNeedUpdate = true;
		}
		return b;
	}

	/**
	 * Reports InitJustStart, takes the shared "Conexant" socket and destroys it to drop any
	 * earlier connection, then logs in again. A failed login reports InitError and returns false.
	 * An interrupt returns false without a report.
	 */
	public boolean initSocket() {
		boolean isSuccess = false;

		report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
				ConstsXdsl.EnumReportKinds.InitJustStart.getIdentify(), null);

		mModemSocket = ModemSocket.getInstance("Conexant");
		mModemSocket.destroy();

		try {
			if (!mModemSocket.communicationEstablish()) {
				report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
						ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Login fault", "").getListBundle());
				mModemSocket.destroy();
				mModemSocket = null;
				return false;
			}

		} catch (InterruptedException e1) {
			e1.printStackTrace();
			mModemSocket = null;
			LogXdslBase.i(TAG, "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		} catch (Exception e) {
			e.printStackTrace();

		}

		if (mModemSocket == null) {
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
					ConstsXdsl.EnumReportKinds.InitError.getIdentify(), new XdslException("Xdsl init fault,reason unknown", "").getListBundle());
			isSuccess = false;
		} else {
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
					ConstsXdsl.EnumReportKinds.InitSuccess.getIdentify(), null);
			// startServer uses mServerMode, so threads start here only if
			// Const_ServerMode_ModemPhyErrorChannelbit was set before this call.
			startServer();
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Interrupts the init thread, then switches to Exit mode and calls startServer, which
	 * interrupts the clock and commander threads. It waits for the commander to end so the
	 * commander's clear() has run before the socket is destroyed.
	 */
	public void destroy() {
		LogXdslBase.w(TAG, "destroy");
		if (mThreadStartAs != null) {
			if (mThreadStartAs.isInterrupted() != true) {
				mThreadStartAs.interrupt();
				mThreadStartAs = null;
			}
		}
		this.setServerModeValue(Const_ServerMode_Exit);
		startServer();
		Thread commander = mDeamonModemCommander.mThread;
		// The join is skipped when destroy runs on the commander thread itself, which would
		// otherwise wait on itself forever.
		if (commander != null && commander != Thread.currentThread()) {
			try {
				commander.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		if (mModemSocket != null) {
			mModemSocket.destroy();
			mModemSocket = null;
		}

	}

	/**
	 * @param cmd
	 * @param resultList 结果
	 * @param timeout
	 * @return 是否成功
	 * @throws InterruptedException
	 * @throws IOException
	 */
	synchronized private boolean handleInteractiveData(String cmd, List<Map<String, Object>> resultList, int timeout)
			throws InterruptedException, IOException {

		// Timeouts under 500 ms are replaced by 8000 ms. For example, 300 becomes 8000, while 700
		// is kept.
		if (timeout < 500) {
			timeout = 8000;
		}
		List<String> receivedStringList = mModemSocket.interactive(cmd, timeout);
		// A null reply returns false and an empty reply also returns false. In both cases
		// resultList is left as it was, so callers clear it themselves on failure.
		if (null == receivedStringList) {
			return false;
		}

		LogXdslBase.v(TAG, "handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());

		boolean ret = false;

		if (receivedStringList.size() > 0) {
			// The logic is chosen by the command text, and it writes its parse into resultList.
			LogicFactory.createLogic(cmd, resultList).parseData(receivedStringList);
			ret = true;
		}
		return ret;
	}

	@Override
	public void run() {
		// Resets the commander so its next pass does the full first-time read and counts
		// activation again. It also forces a PVC read and zeroes the counter and the static lists.
		// initSocket then runs on the thread started by startAsThread.
		LogicFactory.reset();
		mDeamonModemCommander.isFirstRunn = true;
		mDeamonModemCommander.isParamsNeedUpdate = true;
		mDeamonModemCommander.isPreModeShowtime = false;
		mDeamonModemPvc.isPvcNeedUpdate = true;
		mTimesTheModemBeenActived = 0;
		if (mresultModemConditon != null)
			mresultModemConditon.clear();
		if (mresultPhyData != null)
			mresultPhyData.clear();
		if (mresultErrorStatistic != null)
			mresultErrorStatistic.clear();
		if (mresultChannelbit != null)
			mresultChannelbit.clear();
		if (mresultModemPvc != null)
			mresultModemPvc.clear();

		initSocket();

	}

	private static PhyServer mSingleton = null;

	/**
	 * The handler is used only when the instance is first created; later calls return the same
	 * instance and ignore their handler. LogicFactory is reset on every call.
	 */
	public static PhyServer getInstance(Handler handler) {
		if (mSingleton == null) {
			mSingleton = new PhyServer(handler);

		}
		LogicFactory.reset();
		return mSingleton;
	}

	public void setServerModeValue(int serverMode) {
		mServerMode = serverMode;
	}

	public void startServer() {
		startServer(this.mServerMode);
	}

	public void startAsThread() {
		// A new thread starts only if there is none or the last one has ended, so repeated calls
		// while init is still running do nothing.
		if (mThreadStartAs == null || mThreadStartAs.isAlive() != true) {
			mThreadStartAs = new Thread(this, "PhyServer.initSocket");
			mThreadStartAs.start();
		}

	}

	private void startServer(int aimMode) {
		switch (aimMode) {
			// Exit only interrupts the threads and does not wait for them; destroy does the
			// waiting.
			case Const_ServerMode_Exit:
				if (mThreadStartAs != null && mThreadStartAs.isAlive()) {
					mThreadStartAs.interrupt();
				}
				if (this.mDeamonModemClock != null) {
					this.mDeamonModemClock.StopThisThread();
				}
				if (this.mDeamonModemCommander != null) {
					this.mDeamonModemCommander.StopThisThread();
				}
				break;
			case Const_ServerMode_ModemPhyErrorChannelbit:
				// The clock's runAsThread stops any earlier clock thread and resets its start
				// time, so the elapsed time counts from zero again.
				if (!this.mDeamonModemClock.isRunning())
					this.mDeamonModemClock.runAsThread();
				if (!this.mDeamonModemCommander.isRunning()) {
					LogXdslBase.v(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^等待……………………");
					this.mDeamonModemCommander.runAsThread();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The long values are narrowed to int for the Message fields. The message is posted 500 ms
	 * later, unlike report2MngrHandler, which sends at once.
	 */
	private void report2Mnger(long cmdID, long action, long conditonCode, Object data) {
		if (MngrHandler != null) {
			final Message msgModem = MngrHandler.obtainMessage((int) cmdID, (int) action, (int) conditonCode, data);
			MngrHandler.sendMessageDelayed(msgModem, 500);
		}
	}

	/**
	 * Clears the target and rebuilds it while holding its monitor, one Bundle per map. A value
	 * that is not a String fails the cast, and that key is skipped. A null listMap leaves the
	 * target empty.
	 */
	private void transListMap2ListBundle(List<Map<String, Object>> listMap, List<Bundle> listBundle) {
		if (listBundle != null)
			synchronized (listBundle) {
				{
					listBundle.clear();

					if (listMap != null)
						for (Map<String, Object> mapT : listMap) {
							Bundle bundle = new Bundle();
							Set<Entry<String, Object>> set = mapT.entrySet();
							Iterator<Entry<String, Object>> iterator = set.iterator();
							Entry<String, Object> entry;
							while (iterator.hasNext()) {
								entry = iterator.next();
								try {
									bundle.putString(entry.getKey(), (String) entry.getValue());
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							}
							listBundle.add(bundle);
						}
				}
			}

	}

	private void transListMap2ListBundle4Condtion(List<Map<String, Object>> listMap, List<Bundle> listBundle) {
		this.transListMap2ListBundle(listMap, listBundle);

		// The count is added only when there is a first bundle. It goes under the key at index
		// idActivedTimes of RefinedKeysArrayAdditional.
		if (listBundle != null && !listBundle.isEmpty() && listBundle.get(0) != null) {
			String s = ConstsXdsl.ModemParams.Condition.RefinedKeysArrayAdditional[ConstsXdsl.ModemParams.Condition.RefinedKeysEnumAdditional.idActivedTimes
					.ordinal()];
			listBundle.get(0).putString(s, String.valueOf(mTimesTheModemBeenActived));
		}

	}

	/***************************************************
	 * 
	 * 守护线程
	 * 
	 * 
	 *****************************/
	abstract class ModemAbstract implements Runnable {

		protected String TAG = "ModemAbstract";
		/**
		 * ModemChannelBit, ModemDslParams and ModemPvc keep this 5000 ms default; the other
		 * subclasses set their own period in their constructors.
		 */
		protected long mPeriod = 5000;// 定时周期
		/**
		 * End time of the last periodStep. Starting at 0 means the first step does not sleep.
		 */
		long mpretime = 0;// 步进内使用变量
		public Thread mThread = null;
		ArrayList<Map<String, Object>> resultArrayList = new ArrayList<Map<String, Object>>();
		ArrayList<Bundle> resultArrayBundle = new ArrayList<Bundle>();

		public ArrayList<Bundle> getData() {
			return resultArrayBundle;
		}

		@Override
		public void run() {
			LogXdslBase.w(TAG, TAG + "is Startings now");
			while (!Thread.currentThread().isInterrupted()) {
				if (Thread.currentThread().isInterrupted()) {
					LogXdslBase.d(TAG, TAG + "::run isInterrupted，退出");
					clear();
					return;
				}

				try {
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

		public abstract void runOnce() throws InterruptedException, IOException;

		/**
		 * Sleeps for the rest of the period since the last step. For example, with a 3000 ms
		 * period and 1200 ms elapsed it sleeps 1800 ms; with 3500 ms elapsed it does not sleep.
		 * Each gatherer keeps its own mpretime, so one commander pass can sleep inside several
		 * gatherers.
		 */
		protected void periodStep() throws InterruptedException {
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException();

			long millis = (new Date()).getTime();
			long detal = millis - mpretime;
			if (detal < this.mPeriod)
				Thread.sleep(this.mPeriod - detal);

			mpretime = (new Date()).getTime();
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedException();
		}

		public Thread runAsThread() {
			LogXdslBase.d(TAG, TAG + "::runAsThread");
			// Logs the caller's stack for tracing; nothing is thrown.
			new Exception().printStackTrace();
			// A second thread is not created while one is alive; the running thread is returned
			// instead.
			if (isRunning() == false) {
				mThread = new Thread(this, TAG);
				mThread.start();
			}
			return mThread;
		}

		public boolean isRunning() {
			if (mThread != null && mThread.isAlive())
				return true;
			else
				return false;
		}

		/**
		 * Only interrupts and returns true; it does not wait for the thread to finish.
		 */
		public boolean StopThisThread() {
			LogXdslBase.d(TAG, TAG + "::StopThisThread as below");
			new Exception().printStackTrace();
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
			return true;
		}

		/**
		 * Subclasses override this to empty their result lists when their loop ends.
		 */
		protected void clear() {

		}

		protected void report2MngrHandler(int what) {
			if (MngrHandler != null) {
				final Message message = MngrHandler.obtainMessage(what);
				MngrHandler.sendMessage(message);
			}
			return;
		}

		protected void report2MngrHandler(int what, Object msg) {
			if (MngrHandler != null) {
				final Message message = MngrHandler.obtainMessage(what, msg);
				MngrHandler.sendMessage(message);
			}
			return;
		}

		protected void report2MngrHandler(int what, int arg1, int arg2, Object msg) {
			if (MngrHandler != null) {
				final Message message = MngrHandler.obtainMessage(what, arg1, arg2, msg);
				MngrHandler.sendMessage(message);
			}
			return;
		}
	}

	/**
	 * 计时器，计算从开始运行到现在经过的时间，每秒报告一次
	 * 
	 */
	private class ThreadModemClock extends ModemAbstract {

		public ThreadModemClock() {
			// A 1000 ms period makes the clock report the elapsed time about once a second.
			mPeriod = 1000;
			TAG = "ThreadModemClock";
		}

		// 成员
		long mTimeEclipsed = Long.valueOf(0);
		/**
		 * 0 means not started; runOnce records the start time on its first pass.
		 */
		long mtimeBegain;

		// 接口
		@Override
		public void runOnce() throws InterruptedException {
			if (mtimeBegain == 0)
				mtimeBegain = SystemClock.elapsedRealtime();
			this.periodStep();
			// Uses elapsedRealtime, which does not jump with wall-clock changes. For example, a
			// start of 10000 and a now of 13000 give 3000 ms.
			mTimeEclipsed = Long.valueOf((SystemClock.elapsedRealtime()) - mtimeBegain);
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Time.getIdentify(), mTimeEclipsed, null);
		}

		// 接口
		@Override
		public boolean StopThisThread() {
			return super.StopThisThread();
		}

		// 接口
		@Override
		public Thread runAsThread() {
			this.StopThisThread();
			// Reset after stopping, so the new thread takes a fresh start time.
			mtimeBegain = 0L;
			return super.runAsThread();
		}

	}

	/**
	 * 信道
	 * 
	 */
	private class ModemChannelBit extends ModemAbstract {

		// 接口
		@Override
		public void runOnce() throws InterruptedException, IOException {
			this.periodStep();
			((LogicChannelbit) LogicFactory.createLogic("get dsl route", mresultChannelbit)).parseData(null);
			transListMap2ListBundle(mresultChannelbit, resultChannelbit);
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ChannelBits.getIdentify(), 0, resultChannelbit);
		}

		@Override
		protected void clear() {
			super.clear();
			// Both the parsed maps and the Bundle copies are emptied, so getData returns null for
			// channel bits afterwards.
			mresultChannelbit.clear();
			resultChannelbit.clear();
		}

	};

	/**
	 * DslConfig
	 * 
	 */
	private class ModemDslConfig extends ModemAbstract {
		public ModemDslConfig() {
			mPeriod = 2000;
		}

		// 接口
		@Override
		public void runOnce() throws InterruptedException, IOException {
			this.periodStep();
			// On a failed query the condition list is cleared, so no stale state is reported. The
			// empty list then yields no activation-count bundle.
			if (true != handleInteractiveData("get dsl config", mresultModemConditon, 700)) {
				mresultModemConditon.clear();
			}
			transListMap2ListBundle4Condtion(mresultModemConditon, resultModemConditon);

			ReportMngr2Update();
		}

		/**
		 * Kept apart from runOnce so the commander can re-post the condition after it changes the
		 * activation count.
		 */
		public void ReportMngr2Update() {
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Condtion.getIdentify(), 0, resultModemConditon);
		}

		@Override
		protected void clear() {
			super.clear();
			mresultModemConditon.clear();
			resultModemConditon.clear();
		}
	}

	/**
	 * 负责各数据读取任务的轮询
	 * 
	 * 
	 */
	private class ModemCommander extends ModemAbstract {
		// 成员＋＋＋＋＋＋＋

		boolean isPreModeShowtime = false;// 标志MODEM是否已经在showtime状态
		boolean isFirstRunn = true;
		/**
		 * Forces params and channel bits to be re-read on the next pass. It is set by a mode
		 * change, by changing the modem mode and by params that fail isParamsValid.
		 */
		boolean isParamsNeedUpdate = true;

		public ModemCommander() {
			mPeriod = 3000;
			TAG = "ModemCommander";
		}

		// 接口
		@Override
		public void runOnce() throws InterruptedException {
			// The periodic loop uses the reduced sequence of runOnceST306.
			runOnceST306();
		}

		/**
		 * Reads every kind on every pass, counting each false-to-true change of showtime as one
		 * activation before re-posting the condition.
		 */
		public void runOnceAll() throws InterruptedException {
			try {
				this.periodStep();
				runOnlyFirstTime();
				mDeamonModemPvc.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Pvc");
				mDeamonModemDslConfig.runOnce();// 这里取得的数据可能要发与USER
				// Reads the showtime state from the logic for "get dsl config", which
				// ModemDslConfig.runOnce has just filled.
				boolean mIsModeShowingtime = ((LogicModemCondition) LogicFactory.createLogic("get dsl config",
						mresultModemConditon)).isModeShowingtime();
				if (mIsModeShowingtime != this.isPreModeShowtime) {// 检测到速率状态有变化后标记需要重读参数
					isParamsNeedUpdate = true;
					if (true == mIsModeShowingtime && this.isPreModeShowtime == false) {// 刚进入showtime时：
						mTimesTheModemBeenActived++;// 递增ADSL的激活次数
						LogXdslBase.d(TAG, "激活次数加1");
					}
					isPreModeShowtime = mIsModeShowingtime;
				}
				mDeamonModemDslConfig.ReportMngr2Update();
				LogXdslBase.d(TAG, "Modem Dsl Config");

				mDeamonModemDslParam.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Param");

				mDeamonModemChannelBit.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl ChannelBit");

				mDeamonModemPvc.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Pvc");

				mDeamonErrorStatisticGather.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Error Statistic");

				mDeamonModemPvc.runOnce();
				LogXdslBase.d(TAG, "Modem Dsl Pvc");

			} catch (IOException e) {
				e.printStackTrace();

				mresultModemPvc.clear();

				if (!Thread.currentThread().isInterrupted()) {
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
							ConstsXdsl.EnumReportKinds.RunningError.getIdentify(),
							new XdslException("Running Error detected", e).getListBundle());
				} // 非中断后的异常，准备中断自身
				Thread.currentThread().interrupt();

			}

		}

		/**
		 * 精简的读取过程
		 * 
		 * @throws InterruptedException
		 */
		public void runOnceST306() throws InterruptedException {
			try {
				this.periodStep();
				runOnlyFirstTime();
				mDeamonModemPvc.runOnce();
				mDeamonModemDslConfig.runOnce();// 这里取得的数据可能要发与USER
				boolean mIsModeShowingtime = ((LogicModemCondition) LogicFactory.createLogic("get dsl config",
						mresultModemConditon)).isModeShowingtime();
				// For example, previous false, now true and no flag enters this block: the count
				// rises by one, the condition is re-posted, and params and channel bits are read.
				if ((mIsModeShowingtime != this.isPreModeShowtime) || (true == isParamsNeedUpdate)) {// 速率状态有变化或需要更新时重读数据
					if (true == isParamsNeedUpdate) {
						mDeamonModemDslConfig.runOnce();
						mDeamonModemDslConfig.ReportMngr2Update();
					}

					if (true == mIsModeShowingtime && this.isPreModeShowtime == false) {// 刚进入showtime时：
						mTimesTheModemBeenActived++;// 递增ADSL的激活次数
						LogXdslBase.d(TAG, "激活次数加1");
						mDeamonModemDslConfig.ReportMngr2Update();
					}
					mDeamonModemDslParam.runOnce();
					mDeamonModemChannelBit.runOnce();
					// 读取的参数无效时，下次继续读取
					isParamsNeedUpdate = false;
					isPreModeShowtime = mIsModeShowingtime;
					// Invalid params set the flag again, so the next pass reads params and channel
					// bits once more, even without a state change.
					if (mDeamonModemDslParam.isParamsValid() != true) {
						isParamsNeedUpdate = true;
					}
				}
				// A PVC read runs only while flagged. If the first call fails it sets the flag
				// again, so the second call waits out the 5000 ms PVC period and then retries.
				mDeamonModemPvc.runOnce();
				mDeamonErrorStatisticGather.runOnce();
				mDeamonModemPvc.runOnce();

			} catch (IOException e) {
				e.printStackTrace();

				mresultModemPvc.clear();

				if (!Thread.currentThread().isInterrupted()) {
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Report.getIdentify(),
							ConstsXdsl.EnumReportKinds.RunningError.getIdentify(),
							new XdslException("Running Error detected", e).getListBundle());
				} // 非中断后的异常，准备中断自身
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * On the first pass it reads every kind once. It seeds isPreModeShowtime so later passes
		 * count only transitions, and a modem already in showtime counts as one activation.
		 */
		private void runOnlyFirstTime() throws InterruptedException, IOException {
			if (this.isFirstRunn) {
				mDeamonModemDslConfig.runOnce();// 这里取得的数据可能要发与USER
				mDeamonModemPvc.runOnce();
				boolean mIsModeShowingtime = ((LogicModemCondition) LogicFactory.createLogic("get dsl config",
						mresultModemConditon)).isModeShowingtime();
				// 仅开机时读取
				mDeamonModemDslParam.runOnce();
				mDeamonErrorStatisticGather.runOnce();
				mDeamonModemChannelBit.runOnce();

				this.isPreModeShowtime = mIsModeShowingtime;
				if (true == mIsModeShowingtime) {// 首次读取时已处于showtime
					mTimesTheModemBeenActived++;// 递增ADSL的激活次数
					LogXdslBase.d(TAG, "激活次数加1");
				}
				this.isFirstRunn = false;
			}
		}

		@Override
		protected void clear() {
			super.clear();
			// The gatherers run on the commander thread, so its exit empties all of their lists;
			// after that, getData returns null for every kind.
			mDeamonModemDslConfig.clear();
			mDeamonModemDslParam.clear();
			mDeamonErrorStatisticGather.clear();
			mDeamonModemChannelBit.clear();
			mDeamonModemPvc.clear();
		}
	};// end of mDeamonModemCommander

	/**
	 * ErrorStatisticGather
	 * 
	 */
	private class ModemErrorStatisticGather extends ModemAbstract {
		public ModemErrorStatisticGather() {
			mPeriod = 3000;
		}

		// 接口
		@Override
		public void runOnce() throws InterruptedException, IOException {
			this.periodStep();
			// Lists are updated and reported only after a successful reply; on failure the earlier
			// statistics stay in place.
			if (true == handleInteractiveData("get dsl stats cntrs", mresultErrorStatistic, 700)) {
				transListMap2ListBundle(mresultErrorStatistic, resultErrorStatistic);
				report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.ErrorStatistics.getIdentify(), 0,
						resultErrorStatistic);
			}

		}

		@Override
		protected void clear() {
			super.clear();
			mresultErrorStatistic.clear();
			resultErrorStatistic.clear();
		}

	};// end of mDeamonErrorStatisticGather

	/**
	 * 类名：ModemDslParams 功能：完成get dsl param的周期刷新
	 * 
	 * 
	 */
	private class ModemDslParams extends ModemAbstract {

		@Override
		public void runOnce() throws InterruptedException, IOException {
			this.periodStep();

			// getdslparam必须要放在get dsl config后执行，获取ShowTime状态

			LogicModemCondition mlogic = null;

			// A null config logic is treated as not in showtime, so no "get dsl params" query is
			// sent.
			mlogic = (LogicModemCondition) LogicFactory.getSubInstance(LogicFactory.idInstance.idDslConfig);
			LogicPhyInfo mLogicPhyInfo = ((LogicPhyInfo) LogicFactory.createLogic("get dsl params", mresultPhyData));

			if (mlogic != null && mlogic.isModeShowingtime()) {// 仅在ShowTime状态下才要使用get
																// dsl param获取速率，否则是无协商好的速率的
				if (true != handleInteractiveData("get dsl params", mresultPhyData, 2000)) {
					mresultPhyData.clear();
				}
				transListMap2ListBundle(mresultPhyData, resultPhyData);
			}
			if (mLogicPhyInfo == null || mlogic == null || !(mlogic.isModeShowingtime())) {// 若不是ShowTIme状态，将速率数据置零
				((LogicPhyInfo) mLogicPhyInfo).parseData(null);
				transListMap2ListBundle(mresultPhyData, resultPhyData);
			}
			// The params are posted on every pass, whether or not a query was sent.
			report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Params.getIdentify(), 0, resultPhyData);

		}

		final static String keyUpSpeed = "phy_up";

		/**
		 * Needs more than five rows; a list of size 5 returns false. Rows 1 to 4 are checked, and
		 * a phy_up value that is null or contains "-", "null" or "NaN" returns false. Row 0, and
		 * any row without phy_up, is not checked.
		 */
		private boolean isParamsValid() {
			Map<String, Object> mapUniqe;
			if (mresultPhyData != null) {
				if (mresultPhyData.size() <= 1 + 4) {
					return false;
				}

				for (int i = 1; i <= 4; i++) {// 第1至4行中任一行的phy_up值异常，都认为速率无效
					mapUniqe = new HashMap<String, Object>();
					mapUniqe = (Map<String, Object>) mresultPhyData.get(i);
					if (mapUniqe.containsKey(keyUpSpeed)) {
						String mtem = (String) mapUniqe.get(keyUpSpeed);
						if (mtem == null)
							return false;
						else {
							if (mtem.contains("-"))
								return false;
							if (mtem.contains("null"))
								return false;
							if (mtem.contains("NaN"))
								return false;
						}
					}
				}
			}
			return true;
		}

		@Override
		protected void clear() {
			super.clear();
			mresultPhyData.clear();
			resultPhyData.clear();
		}

	};// end of mDeamonModemDslParams

	/**
	 * Modem Permanent Virtual Circuit
	 * 
	 * 
	 */
	private class ModemPvc extends ModemAbstract {
		/**
		 * Cleared before each read and set again on failure, so a successful read stops PVC
		 * polling until updatePvc or clear sets this flag.
		 */
		boolean isPvcNeedUpdate = true;

		@Override
		public void runOnce() throws InterruptedException {
			if (isPvcNeedUpdate == false) {
				return;
			}

			isPvcNeedUpdate = false;
			this.periodStep();
			if (Read() == false)
				isPvcNeedUpdate = true;
		}

		@Override
		protected void clear() {
			super.clear();

			mresultModemPvc.clear();
			resultModemPvc.clear();

			isPvcNeedUpdate = true;
		}

		/**
		 * Tries at most twice and stops after the first non-empty reply. Each attempt converts and
		 * reports its result, even an empty one. An IOException clears and converts the list
		 * without reporting it.
		 */
		public boolean Read() throws InterruptedException {
			boolean isRight = false;
			for (int i = 0; i < 2 && isRight == false; i++) {
				try {
					isRight = handleInteractiveData("get atm vc intf", mresultModemPvc, 700);
					if (isRight == false) {
						mresultModemPvc.clear();
					}
					transListMap2ListBundle(mresultModemPvc, resultModemPvc);
					LogXdslBase.v("StBase:Xdsl:PVC", "mresultModemPvc" + String.valueOf(mresultModemPvc));
					report2Mnger(16843009L, ConstsXdsl.EnumDataKinds.Pvc.getIdentify(), 0, resultModemPvc);
				} catch (IOException e) {
					e.printStackTrace();
					mresultModemPvc.clear();
					transListMap2ListBundle(mresultModemPvc, resultModemPvc);
				}

			}
			return isRight;
		}

		public void updatePvc() {
			// Only raises the flag; the commander thread does the read on its next pass.
			isPvcNeedUpdate = true;
		}

	};// end of mDeamonModemPvc

}
