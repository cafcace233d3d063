/*
 * Drives a one-key check of a built-in gigabit speed module: it opens the module, waits for the
 * module's property report, then runs a chain of checks whose progress lines are appended to an
 * on-screen log. Module callbacks arrive through mUICallback and are moved to the UI thread. There
 * they either show a prompt or post a numbered Message to MessageHandler, which starts the next
 * OneKeyCheckManager step. Every prompt carries a sort code, and the shared callback uses that
 * code on OK or Cancel to dismiss, finish or shut down. Shutdown goes through exitTest, guarded by
 * b_nowExitting. The module's power-off report then either finishes the activity or asks for a
 * restart.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.unifytools.GpioControlService;
import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.contract.OneKeyCheckManager;
import com.ralvivan.speedtest.unifytools.utils.AlertdialogUtil;
import com.ralvivan.speedtest.unifytools.utils.AppUtils;
import com.ralvivan.speedtest.unifytools.utils.ProgressDialogUtil;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.TelephoneUtil;

import java.io.IOException;

public class P2plusSpeedCompleteActivity extends AppRootActivity {



	public static String TAG = "P2plusSpeedCompleteActivity";

	/**
	 * Sort codes passed to AlertdialogUtil.createPrompDialog. The shared callback switches on
	 * them, so they must stay distinct from each other and from the bare codes 0, 17, 195 and 225
	 * used there.
	 */
	public final int SORT_FINISH = 8;
	public final int SORT_DISMISS = 44;

	public OneKeyCheckManager oneKeyCheckManager;
	public Context context;
	public Activity thisActivity;
	AlertDialog alertdialog_About;
	private Handler mHandle;
	/**
	 * OK on a SORT_EXIT prompt starts exitTest, while Cancel only closes the prompt.
	 */
	public static final int SORT_EXIT = 69;
	private Views mViews;// 视图集合类实例
	/**
	 * 当前屏幕状态,默认亮屏=0,灭屏=1;
	 */
	public int CurrentSCREEN_state = 0;
	/**
	 * 防重复退出(或者说正在退出)的标志
	 */
	public boolean b_nowExitting = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Views is built, because Views looks up its TextViews in
		// field initializers.
		setContentView(R.layout.activity_speetcomplete);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		thisActivity = this;
		// The handler is created here on the UI thread, so its messages run there.
		// OneKeyCheckManager gets the same handler to report its steps.
		mHandle = new MessageHandler(this);
		oneKeyCheckManager = new OneKeyCheckManager(context, mHandle);
		// The receiver is registered before any early return, so the unregisterReceiver in
		// onDestroy always has a registered receiver, even after the finish below.
		regeistScreenChange();
		if (!SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION)) {
			Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
			// Returning here means neither the service nor the module is started, and mViews stays
			// null.
			finish();
			return;
		}
		/**
		 * 启动后台服务;
		 */
		Intent mIntent_Service = new Intent(this, GpioControlService.class);
		startService(mIntent_Service);
		/**
		 * 打开模块;
		 */
		try {
			SpeedTestOpenApi.InitSpeedManager();
		} catch (IllegalStateException ex) {
			// Init failures are shown under SORT_FINISH, so OK finishes the activity.
			// initSpeedModule is then never called.
			AlertdialogUtil.createPrompDialog(context, ex.getMessage().toString(), getString(R.string.idPrompt), null,
					getString(R.string.idOk), null, callback, SORT_FINISH);
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			AlertdialogUtil.createPrompDialog(context, "模块异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, callback,
					SORT_FINISH);
			return;
		}
		/**
		 * 初始化视图
		 */
		mViews = new Views();
		try {
			// initSpeedModule hands over mUICallback. Its exceptions are only printed, so the
			// progress dialog below still appears and only a later callback closes it.
			SpeedTestOpenApi.initSpeedModule(mUICallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pressing back while this progress dialog is up goes to myProgressDialogBackBtLisenter,
		// which asks whether to exit.
		ProgressDialogUtil.createProgressDialog(context, "测速模块初始化", myProgressDialogBackBtLisenter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);
		AlertdialogUtil.destroyPrompDialog();
		ProgressDialogUtil.stopProgressDialog();
		Intent mIntent_GpioService = new Intent(this, GpioControlService.class);
		// Stops the service started in onCreate.
		stopService(mIntent_GpioService);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// action_about
		if (id == R.id.action_about) {
			startAboutDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	public void startAboutDialog() {
		// The values come from config keys saved by speedModulePropertyReport, and "-" shows until
		// a report has been saved.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null, false);
		TextView regionno = (TextView) view.findViewById(R.id.tv_regionno);
		TextView linuxversion = (TextView) view.findViewById(R.id.tv_linuxversion);
		TextView appversion = (TextView) view.findViewById(R.id.tv_appversion);
		final TextView mac = (TextView) view.findViewById(R.id.tv_Mac);
		TextView sysytemversion = (TextView) view.findViewById(R.id.tv_systemversion);
		regionno.setText(UnitTool.getConfig(context, "region", "-"));
		linuxversion.setText(UnitTool.getConfig(context, "speetSoftVer", "-"));
		mac.setText(UnitTool.getConfig(context, "speedmoduleMac", "-"));
		sysytemversion.setText(UnitTool.getConfig(context, "speedSystemVer", "-"));
		appversion.setText("v" + AppUtils.getVersionName(this));
		mac.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The shown MAC text is passed to TwoCodeActivity. Text such as "AB:CD" passes the
				// check, but any char in the range below aborts with a toast.
				String mac_strString = mac.getText().toString().trim();
				int mac_slength = mac_strString.length();
				for (int i = 0; i < mac_slength; i++) {
					char temp = mac_strString.charAt(i);
					// The range starts at 0x4E00, the start of the CJK Unified Ideographs block,
					// and stops before 0x9EAF.
					if (0x4E00 <= temp && temp < 0x9EAF) {
						Toast.makeText(context,"生成条形码的时刻不能是中文",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent mdata = new Intent();
				mdata.putExtra("mac",mac_strString);
				mdata.setClass(context,TwoCodeActivity.class);
				P2plusSpeedCompleteActivity.this.startActivityForResult(mdata,0);
				// The about dialog is closed only after the barcode screen has been launched.
				alertdialog_About.dismiss();
			}
		});
		alertdialog_About = new AlertDialog.Builder(this)
				.setTitle(R.string.action_about)//
				.setView(view)//
				.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					// The OK handler is empty; AlertDialog dismisses itself on a button click.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();// 创建对话框

		// Only the OK button closes the dialog, since touches outside it are ignored.
		alertdialog_About.setCanceledOnTouchOutside(false);
		alertdialog_About.show();
	}

	private long mExitTimeout = 0;

	@Override
	public void onBackPressed() {
		// Double-press guard. A first press at 10,000 ms finds a gap above 2000 from 0, so it
		// shows the toast and stores 10,000. A press at 11,500 has a 1,500 gap and falls through
		// to the exit prompt.
		if (System.currentTimeMillis() - mExitTimeout > 2000) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			mExitTimeout = System.currentTimeMillis();
			return;
		}
		// mExitTimeout is not reset here, so another press within 2 s of the first also reopens
		// the prompt.
		AlertdialogUtil.createPrompDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt),// 提示,是否停止当前测试
				getString(R.string.idCancel), getString(R.string.idOk), null, callback, SORT_EXIT);
		Log.v(TAG, "onBackPressed");
	}


	/**
	 * 获取亮灭屏
	 */
	public void regeistScreenChange() {
		IntentFilter filter = new IntentFilter();
		// Both actions are registered, but onReceive acts only on screen-off.
		filter.addAction(Intent.ACTION_SCREEN_ON);// 开屏
		filter.addAction(Intent.ACTION_SCREEN_OFF);// 锁屏
		registerReceiver(reciver, filter);
	}

	private BroadcastReceiver reciver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {// 锁屏消息
				// Once shutdown has begun, further screen-off events are ignored. Setting state 1
				// makes powerOffReport show a restart prompt instead of finishing silently.
				if (!b_nowExitting) {
					Log.e(TAG, "屏灭了");
					CurrentSCREEN_state = 1;
					exitTest();
				}
			}
		}
	};


	ProgressDialogUtil.ProgressDialogBackButtonListener myProgressDialogBackBtLisenter = new ProgressDialogUtil.ProgressDialogBackButtonListener(){

		@Override
		public void backButtonClick() {
			// Back is ignored during shutdown, so the exit prompt cannot be raised twice.
			if (!b_nowExitting) {
				AlertdialogUtil.createPrompDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt),// 提示,是否停止当前测试
						getString(R.string.idCancel), getString(R.string.idOk), null, callback, SORT_EXIT);
			}
		}
	};


	public synchronized void exitTest() {
		// The flag is set first, so the screen receiver and the progress back button stop
		// triggering prompts or repeat exits.
		b_nowExitting = true;
		// This reuses the back listener, so the shutdown progress dialog behaves like the start-up
		// one.
		ProgressDialogUtil.createProgressDialog(context, getString(R.string.key_shutdowning), myProgressDialogBackBtLisenter);
		// This closes any open prompt, for example the exit prompt whose OK led here.
		AlertdialogUtil.destroyPrompDialog();
		// destroySpeedModule runs on a worker thread and never on the UI thread. An IOException is
		// logged and shown in a prompt whose OK finishes the activity.
		new Thread(){

			@Override
			public void run() {// 关闭模块
				try {
					Log.v(TAG, "destroySpeedModule模块销毁");
					SpeedTestOpenApi.destroySpeedModule();
				} catch (IOException e) {
					e.printStackTrace();
					AlertdialogUtil.promptModuleFailure(P2plusSpeedCompleteActivity.this, callback, SORT_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	SpeedTestOpenApi.UICallback mUICallback = new SpeedTestOpenApi.UICallback(){
		String speetSoftVer = "";
		String region = "";

		/**
		 * 测试结果回调,测试结束后，测试结果将通过这里返回
		 */
		@Override
		public void speedTestResultReport(int arg0, SpeedTestOpenApi.SpeedTestResult arg1) {

		}


		/**
		 * 模块通知关闭当前程序.
		 */
		@Override
		public void powerOffReport() {
			// The manager is destroyed before either branch. The UI work is posted with
			// runOnUiThread because this callback may come on another thread.
			SpeedTestOpenApi.destroySpeedManager();
			// State 1 means the shutdown was caused by the screen going off, so the user gets a
			// prompt whose OK finishes the activity.
			if (P2plusSpeedCompleteActivity.this.CurrentSCREEN_state == 1) {
				P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Log.e(TAG, "收到可以断电退出消息");
						ProgressDialogUtil.stopProgressDialog();
						AlertdialogUtil.createPrompDialog(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt),
								null, getString(R.string.idOk), null, callback, SORT_FINISH);
					}
				});
			} else {
				P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ProgressDialogUtil.stopProgressDialog();
						P2plusSpeedCompleteActivity.this.finish();
					}
				});
			}
		}

		/**
		 * 模块信息上报;
		 */
		@Override
		public void speedModulePropertyReport(final SpeedTestOpenApi.SpeedModuleProperty arg0) {
			// These keys are read back by startAboutDialog. The version is saved with a "Ver"
			// prefix, so "1.2" is stored as "Ver1.2", while speetSoftVer keeps "1.2".
			UnitTool.saveConfig(context, "region", arg0.getRegion());
			UnitTool.saveConfig(context, "speetSoftVer", "Ver" + arg0.getSpeedModuleSoftVersion());
			UnitTool.saveConfig(context, "speedmoduleMac", arg0.getSpeedModuleMac());
			speetSoftVer = arg0.getSpeedModuleSoftVersion();
			region = arg0.getRegion();
			P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					TelephoneUtil.getIMEI();
					ProgressDialogUtil.stopProgressDialog();
					AlertdialogUtil.destroyPrompDialog();
					Message mmeMessage = new Message();
					mmeMessage.obj = "模块成功启动....";
					// Message code 4 makes MessageHandler log the text and start the SSH check,
					// which begins the check chain.
					mmeMessage.what = 4;
					mHandle.sendMessage(mmeMessage);
				}
			});
		}

		@Override
		public void ReportTest(int code, String msg) {
			final String reportInfo = msg;
			Log.v(TAG, "ReportTest" + reportInfo);
			// Codes not listed here are only logged.
			switch (code) {
				case 17:// 需要断电重启测速
				{
					P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// A code-17 text containing either substring gets sort 17, whose OK
							// starts exitTest. Any other text gets SORT_DISMISS, which closes the
							// prompt and the progress dialog.
							if (reportInfo.contains("无须") || reportInfo.contains("成功")) {
								AlertdialogUtil.createPrompDialog(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk),
										null, callback, 17);
							} else {
								AlertdialogUtil.createPrompDialog(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk),
										null, callback, SORT_DISMISS);
							}
						}
					});
				}
					break;
				case 225:// 模块启动未返回值
				{
					P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ProgressDialogUtil.stopProgressDialog();
							Message mmeMessage = new Message();
							mmeMessage.obj = "模块启动失败,超时未能返回...";
							// Code 225 is turned into message 5, so a start-up timeout falls back
							// to the ping test.
							mmeMessage.what = 5;
							mHandle.sendMessage(mmeMessage);
						}
					});
				}
					break;
				case 226:// 模块启动失败
				{
					P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Sort 225 is ignored by the callback, so OK leaves this prompt on
							// screen.
							AlertdialogUtil.createPrompDialog(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, callback, 225);
						}
					});
				}
					break;
				case 0:// 必升通知,必须升级
				{
					P2plusSpeedCompleteActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Sort 0 makes OK shut the module down, the same as an exit.
							AlertdialogUtil.createPrompDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, callback, 0);
						}
					});
				}
					break;
			}
		}
	};

	AlertdialogUtil.ButtonClickCallback callback = new AlertdialogUtil.ButtonClickCallback(){
		@Override
		public void positiveButtonClick() {
			// Dispatches on AlertdialogUtil.MessageSort, compared against the sort codes this
			// class passes to createPrompDialog.
			switch (AlertdialogUtil.MessageSort) {
				case SORT_EXIT: {
					b_nowExitting = true;
					// changeMessage retitles a progress dialog that may be open, and exitTest then
					// creates its own shutdown dialog.
					ProgressDialogUtil.changeMessage(getString(R.string.key_shutdowning));
					exitTest();
				}
					break;
				case SORT_DISMISS: {
					AlertdialogUtil.destroyPrompDialog();
					ProgressDialogUtil.stopProgressDialog();
				}
					break;
				case 0: {// 必须升级
					b_nowExitting = true;
					ProgressDialogUtil.changeMessage(getString(R.string.key_shutdowning));
					exitTest();
				}
					break;
				case 195: {
					// Sort 195 uploads the speed-test result on OK, while Cancel just closes the
					// prompt.
					SpeedTestOpenApi.upLoadSpeedTestResult();
				}
					break;

				case SORT_FINISH: {
					AlertdialogUtil.destroyPrompDialog();
					finish();
				}
					break;
				case 17: {// 需要断电重启测速
					b_nowExitting = true;
					ProgressDialogUtil.changeMessage(getString(R.string.key_shutdowning));
					exitTest();
				}
					break;
				// Sort 225 is used for failures that need a restart, so the prompt deliberately
				// stays open.
				case 225: {
					// 提示框保持不关闭
				}
					break;
				default: {
					// Any other sort just closes the prompt.
					AlertdialogUtil.destroyPrompDialog();
				}
			}

		}

		@Override
		public void negativeButtonClick() {
			// Within this class, only SORT_EXIT prompts are created with a cancel label.
			switch (AlertdialogUtil.MessageSort) {
				case SORT_EXIT: {
					AlertdialogUtil.destroyPrompDialog();
				}
					break;
				case 195: {
					AlertdialogUtil.destroyPrompDialog();
				}
					break;
			}

		}
	};
	/**
	 * Holds the two log views. It must be constructed after setContentView.
	 */
	private class Views {

		// 文件名列表显示
		private TextView filenamelist = (TextView) findViewById(R.id.speed_complete_filename);
		// 状态
		private TextView filestatetext = (TextView) findViewById(R.id.speed_complete_state);

		/**
		 * @param state 设置状态；
		 */
		public void setFileState(final String state) {
			// Lines accumulate, so the state view keeps the whole check history.
			filestatetext.append(state + "\n");
		}

		public void setFileNameValue(String value) {
			// This replaces, rather than appends, the file list shown.
			filenamelist.setText("获取底层程序列表：" + "\n" + value);
		}
	}

	/**
	 * Runs each check step on the UI thread. The message code picks what to log and which
	 * OneKeyCheckManager step to start next. Codes other than 4 and 5 are not sent from this
	 * class.
	 */
	class MessageHandler extends Handler {

		private P2plusSpeedCompleteActivity activity;

		MessageHandler(P2plusSpeedCompleteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String msg_value = "";
			try {
				// Codes 4 and 8 both start the SSH check.
				if (msg.what == 4) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					oneKeyCheckManager.StartSshCheck_BuDing();
				} else if (msg.what == 12) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					mViews.setFileState("正在检测系统版本...");
					// Code 12 logs an extra line before the system-version check.
					oneKeyCheckManager.startSshCheck_Sys26to26c_Error();
				} else if (msg.what == 10) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					// Codes 10 and 13 both request the FTP file list, and code 3 later shows it.
					oneKeyCheckManager.StratFTPClientFunction_ShowFileList();
				}
				else if (msg.what == 11) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
				}
				else if (msg.what == 13) {
					msg_value =  (String) msg.obj;
					mViews.setFileState(msg_value);
					oneKeyCheckManager.StratFTPClientFunction_ShowFileList();
				}
				else if (msg.what == 3) {// 获取底层列表成功
					String value = (String) msg.obj;
					mViews.setFileState("获取文件成功...");
					mViews.setFileNameValue(value);
				}
				else if (msg.what == 5) {// ping测试
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					// Code 5 runs the ping test.
					oneKeyCheckManager.StartPingTest();
				}
				else if (msg.what == 7) {// 检测端口是否存活
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					// Code 7 checks whether the port is alive.
					oneKeyCheckManager.checkPortIsLive();
				} else if (msg.what == 8) {// 启动ssh检测
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					oneKeyCheckManager.StartSshCheck_BuDing();
				} else if (msg.what == 6) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
					// Code 6 ends the chain with a failure prompt that includes the IMEI. Sort 225
					// keeps it on screen.
					String returnValue = "系统ping不通" + "\r\n" + "设备imei:" + TelephoneUtil.getIMEI() + "\n检测到机器配有Q标识" + "\r\n"
							+ "但未能成功启动" + "\r\n" + "请重启机器" + "\r\n" + "再次运行本软件" + "\r\n" + "若还是此提示" + "\r\n" + "请联系厂家技术支持报修"
							+ "\r\n技术支持电话：000-0000000" + "\n";
					AlertdialogUtil.createPrompDialog(context, returnValue, getString(R.string.idPrompt), null, getString(R.string.idOk), null,
							callback, 225);

				} else if (msg.what == 9) {
					// Codes 9, 11 and 1 only log their text and start nothing.
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
				} else if (msg.what == 1) {
					msg_value = (String) msg.obj;
					mViews.setFileState(msg_value);
				}
			} catch (Exception ex) {
				// Any exception from a step, such as a failed String cast of obj, is printed and
				// that message is dropped.
				ex.printStackTrace();
			}
		}
	}
}
