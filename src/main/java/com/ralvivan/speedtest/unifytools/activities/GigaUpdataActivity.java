/*
 * Runs an upgrade of an attached speed-test module from one screen. A button click asks for
 * storage permissions; once they are granted, ModelUpdateManager starts a network check and
 * reports each stage to mHandler as a numbered message. Each handler case appends a line to the
 * running log prompString, shows it in the state text view and progress dialog, and often calls
 * the manager's next step. Module events arrive through mUICallback and are moved to the UI thread
 * before they touch views. All prompts share one OK/Cancel callback, which picks its action by
 * switching on AlertdialogUtil.MessageSort.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.contract.ModelUpdateManager;
import com.ralvivan.speedtest.unifytools.permission.PermissionHelper;
import com.ralvivan.speedtest.unifytools.permission.PermissionInterface;
import com.ralvivan.speedtest.unifytools.permission.PermissionUtil;
import com.ralvivan.speedtest.unifytools.utils.AlertdialogUtil;
import com.ralvivan.speedtest.unifytools.utils.ProgressDialogUtil;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;

import java.io.IOException;

/**
 * GIGA设备升级主UI
 * **/

public class GigaUpdataActivity extends AppRootActivity implements PermissionInterface{
/**
 * Shows the whole of prompString; every handler case that changes the log writes it here again.
 */
private TextView  state_textview;
private Button  update_button;
public static final int ONLY_UPDATA_APK= 0x95;
/**
 * Prompt code whose OK closes the prompt and finishes the activity (case 8 in callback).
 */
public final int SORT_FINISH = 8;
/**
 * Prompt code whose OK closes both the prompt and the progress dialog without leaving the screen
 * (case 44 in callback).
 */
public final int SORT_DISMISS = 44;
/**
 * Time of the last back press that showed the exit hint. It starts at 0, so the first press always
 * only shows the toast.
 */
private long mExitTimeout = 0;
public static String TAG = "P2plusSpeedTestActivity";
/**
 * 上下文对象
 */
public Context context;
/**
 * Same object as context, kept as an Activity for the manager's constructor.
 */
public Activity thisActivity;
/**
 * 网络升级操作辅助
 */
public ModelUpdateManager modelUpdateManager;
/**
 * 测速结果单位
 */
public String currentSpeedUnit = "Mbps";

/**
 * 测量时长
 */
public int testTimeSet = 20;
/**
 * Set to 1 once the module has reported its properties, and reset to 0 in onDestroy.
 */
public int shadeControlFLAG = 0;
/**
 * Chooses the branch in powerOffReport: 1 shows a prompt whose OK finishes the screen; any other
 * value appends a completion line to the log.
 */
public int CurrentSCREEN_state = 0;
/**
 * Set to true by each path that starts shutting the module down.
 */
public boolean b_nowExitting = false;
/**
 * Cumulative upgrade log. It is cleared when permissions are granted, and each stage adds a line
 * prefixed with "\r\n", so the text view keeps the whole history of the run.
 */
public String prompString = "";





/**
 * Equals 69; callback treats it like 0 and 17 on OK (shut down) and closes the prompt on Cancel.
 */
public static final int SORT_EXIT = 0x45;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while a long download and upgrade run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gigaupdate);
        context = GigaUpdataActivity.this;
        thisActivity = GigaUpdataActivity.this;
        // The manager gets mHandler, so the stage codes it sends reach handleMessage below.
        modelUpdateManager = new ModelUpdateManager(context, thisActivity, mHandler);
        // Created before iniViewWidgets so the button's click listener can use it.
        permissionHelper=new PermissionHelper(this,this);
        iniViewWidgets();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any prompt or progress dialog still showing so neither outlives the activity.
        AlertdialogUtil.destroyPrompDialog();
        ProgressDialogUtil.stopProgressDialog();
        shadeControlFLAG = 0;
    }
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave the screen. Example: a press at t=10000 with
        // mExitTimeout 0 shows the toast and stores 10000; a press at 11500 (difference 1500)
        // finishes; a press at 12500 instead shows the toast again and restarts the window.
        if(System.currentTimeMillis() - mExitTimeout > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            mExitTimeout = System.currentTimeMillis();
        }else {
            GigaUpdataActivity.this.finish();
            Log.v(TAG,"onBackPressed");
        }
    }
    /**
     * destroySpeedModule runs on a new thread so the main thread keeps drawing the shutdown
     * dialog. An IOException is logged and shown in a prompt whose OK finishes the activity.
     */
    synchronized   public void exitTest(){

        // Marks the exit before the module teardown starts.
        b_nowExitting = true;
        // The back listener passed here does nothing, so the user can't dismiss the shutdown
        // dialog.
        ProgressDialogUtil.createProgressDialog(context,getString(R.string.key_shutdowning),myProgressDialogBackBtLisenter);
        AlertdialogUtil.destroyPrompDialog();
        new Thread(){
            public  void run(){
                try {
                    Log.v(TAG, "destroySpeedModule模块销毁");
                    // Runs off the main thread; only an IOException is caught here.
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                    AlertdialogUtil.promptModuleFailure(GigaUpdataActivity.this, callback, SORT_FINISH);
                }
            }
        }.start();

    }

    /**
     * 重置控件
     */
    public void iniViewWidgets(){
        // Both views must exist in activity_gigaupdate, or the calls below fail on null.
        update_button =(Button)findViewById(R.id.speed_wifiupdate_button);
        state_textview =(TextView)findViewById(R.id.speed_wifiupdate_state);

        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only requests permissions; the upgrade itself starts from
                // requestPermissionsSuccess.
                permissionHelper.requestPermissions();
            }
        });


    }

    /**
     * Created as a field during construction on the main thread, so its cases may update views
     * directly. The worker thread and mUICallback also post to it (for example 2013).
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Stage codes sent by ModelUpdateManager and by speedModulePropertyReport. Success
            // cases call the next step: 2013 sets ownership, 2020 runs the system check, 2022
            // deletes old files, 2015 uploads over FTP, 2012 sets the script executable, 2018
            // shuts down and 2019 exits.
            switch (msg.what) {
                //下载远端程序
                case 2000:
                    // Only updates the display; no further manager call is made from this case.
                    prompString = prompString + "\r\n" + "网络畅通,下载远端程序...";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("网络畅通,下载远端程序，请勿断电");
                    break;
                //网络不通
                case 2001:
                    // No network ends the run here: the dialog closes and no next step is started.
                    ProgressDialogUtil.stopProgressDialog();
                    prompString = prompString + "\r\n" + "网络不通，请检查网络";
                    state_textview.setText(prompString);
                    break;
                //检查底层
                case 2003:
                    // No module file found; two lines are logged and the run ends without an
                    // upgrade.
                    prompString = prompString + "\r\n" + "未检测到底层升级文件";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.stopProgressDialog();
                    Log.v(TAG,"底层无须升级");
                    prompString = prompString + "\r\n" + "升级检测完成，底层模块程序未检测到升级";
                    state_textview.setText(prompString);
                    break;
                //下载文件进度
                case 2004:
                    // msg.obj is appended as text, but the next line casts it to String, so any
                    // other object type throws ClassCastException.
                    prompString = prompString + "\r\n" + msg.obj;
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage((String) msg.obj);
                    break;
                //下载文件失败
                case 2005:
                    // The device identifier from UnitTool.getMEID is put into the log so the user
                    // can quote it when reporting the failure.
                    prompString = prompString + " \r\n" + "底层文件下载失败，设备识别码：" + UnitTool.getMEID(context) + "，联系技术支持。";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.stopProgressDialog();
                    Log.v(TAG,"底层未升级");
                    prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序升级失败";
                    state_textview.setText(prompString);
                    break;
                //下载文件进度
                case 2006:
                    // Progress that goes only to the dialog, so frequent updates don't grow the
                    // log.
                    ProgressDialogUtil.changeMessage((String) msg.obj);
                    break;
                //文件下载成功
                case 2007:
                    prompString = prompString +"\r\n"+ "二进制文件下载成功";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("二进制文件下载成功");

                    // False means the downloaded module version needs no upgrade; the run ends and
                    // the module is not powered up.
                    if (!modelUpdateManager.checkModelUpdate()) {
                        //检测不成功，模块版本没有更新
                        ProgressDialogUtil.stopProgressDialog();
                        Log.v(TAG,"apk无须升级，底层无须升级");
                        prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序无须升级";
                        state_textview.setText(prompString);
                    } else {
                        //检测成功，模块版本有更新,进行模块加载
                        prompString = prompString +"\r\n"+ "检测到模块程序有更新";
                        state_textview.setText(prompString);
                        // Manager and module start-up run on a worker thread. Errors are shown
                        // through runOnUiThread because dialogs must be created on the UI thread.
                        new Thread() {
                            public void run() {
                                try {
                                    SpeedTestOpenApi.InitSpeedManager();
                                } catch (final IllegalStateException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    AlertdialogUtil.createPrompDialog(
                                            context,
                                            e.getMessage()
                                                    .toString(),
                                            getString(R.string.idPrompt),
                                            null,
                                            getString(R.string.idOk),
                                            null,
                                            callback, 8);
                                        }
                                    });
                                    // Returning skips initSpeedModule, so mUICallback never
                                    // receives events for this attempt.
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    AlertdialogUtil.createPrompDialog(context, "模块异常",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,8);
                                        }
                                    });

                                    return;
                                }
                                // From here the module reports through mUICallback: a property
                                // report posts 2013, and a type 0xe1 report starts the ping check.
                                SpeedTestOpenApi.initSpeedModule(mUICallback);
                            }

                        }.start();
                        // Logged as soon as the thread starts, before start-up completes, so this
                        // line appears even if start-up then fails.
                        prompString = prompString +"\r\n"+ "模块上电，准备升级";
                        state_textview.setText(prompString);
                        ProgressDialogUtil.changeMessage("底层模块程序开始升级...");
                    }
                    break;
                //新文件加载成功
                case 2012:
                    // Reached after the FTP upload step; the chmod command is passed with mode 1
                    // so the uploaded script becomes executable.
                    prompString = prompString +"\r\n"+ "新文件加载成功";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("新文件加载成功");
                    //授权
                    modelUpdateManager.addAuthority(1,
                            "chmod +x /bpi-data/senter/senterspeed/senterspeed.sh \n");
                    break;

                //ping 22端口检测失败
                case 2011:
                    // The module is unreachable, so the speed-test and network-card functions are
                    // both powered off before the run ends.
                    prompString = prompString +" \r\n"+ "22端口检测失败，请联系技术支持排查系统故障";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.stopProgressDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();
                    Log.v(TAG,"底层未升级");
                    prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序升级失败";
                    state_textview.setText(prompString);
                    break;
                //22端口检测成功
                case 2010:
                    // Success of the port check only updates the display.
                    prompString = prompString +" \r\n"+ "22端口检测成功";
                    state_textview.setText(prompString);
                    break;
                //ping失败，系统启动失败
                case 2009:
                    // Same shutdown as 2011: progress closed, both power functions off, failure
                    // logged.
                    prompString = prompString +"\r\n"+ "ping失败，系统启动失败，请联系技术支持排查系统故障";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.stopProgressDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();
                    Log.v(TAG,"底层未升级");
                    prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序升级失败";
                    state_textview.setText(prompString);
                    break;
                //ping成功，系统启动成功
                case 2008:
                    // Ping success only updates the log and dialog.
                    prompString = prompString +"\r\n"+ "ping成功，系统启动成功";
                    state_textview.setText(prompString);

                    ProgressDialogUtil.changeMessage("ping成功，系统启动成功");

                    break;

                //删除旧文件成功
                case 2015:
                    // With the old files gone, the upload of the new files starts.
                    prompString = prompString +"\r\n"+ "旧文件删除成功，开始加载新文件";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("删除旧文件成功");
                    //文件上传API
                    modelUpdateManager.StartFTPUploadFile();
                    break;


                case 2013:
                    // Posted from speedModulePropertyReport once the module has started. It passes
                    // ownership of the module's data directory to the manager with mode 0.
                    prompString = prompString +"\r\n"+ "模块启动成功，准备删除旧文件";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("模块启动成功");
                    //授权
                    modelUpdateManager.addAuthority(0,"chown -R senter:senter /bpi-data/senter/ \n");
                    // Appended right after the call is issued, not after it completes.
                    prompString = prompString +"\r\n"+ "对路径修改权限";
                    state_textview.setText(prompString);
                    break;

                //授权
                case 2020:
                    // Permissions are in place, so the system check starts next.
                    prompString = prompString +" \r\n"+ "系统文件权限添加成功";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("系统文件权限添加成功");
                    //系统检测
                    modelUpdateManager.StartSystemCheck();
                    break;
                //删除旧文件
                case 2022:
                    // Shows the deletion step, then asks the manager to list and delete the old
                    // files.
                    prompString = prompString +"\r\n"+ "正在删除旧文件";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.changeMessage("正在删除旧文件");
                    modelUpdateManager.listFileAndDelete();
                    break;
                //打印内容，执行关机
                case 2018:
                    // Logs the text carried in msg.obj, then asks the manager to shut the module
                    // down.
                    prompString = prompString + "\r\n" + msg.obj;
                    state_textview.setText(prompString);
                    modelUpdateManager.exeShutdown();
                    break;
                //检测完成，升级结束，关闭电源
                case 2019:
                    // Final success: the version is saved with a "Ver" prefix (modelversion "1.2"
                    // becomes "Ver1.2"). This overwrites the value speedModulePropertyReport
                    // stored under the same key.
                    prompString = prompString +"\r\n"+ "升级成功,断电中...";
                    state_textview.setText(prompString);
                    UnitTool.saveConfig(context, "speetSoftVer", "Ver"+ModelUpdateManager.modelversion);
                    ProgressDialogUtil.createProgressDialog(context, "升级成功,断电中...",myProgressDialogBackBtLisenter);
                    // Tears the module down; the dialog created just above shows while that runs.
                    exitTest();
                    break;
                //没有连上FTP
                case 2021:
                    // FTP failure ends the run the same way as 2009 and 2011.
                    prompString = prompString +" \r\n"+ "FTP连接失败,请联系技术支持排查FTP功能故障";
                    state_textview.setText(prompString);
                    ProgressDialogUtil.stopProgressDialog();
                    StPowerMnger.speedTestFuncPowerShutdown();
                    StPowerMnger.netcardFuncPowerShutdown();
                    Log.v(TAG,"底层未升级");
                    prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序升级失败";
                    state_textview.setText(prompString);
                    break;
                // Unknown codes are ignored.
                default:
                    break;

            }

        };
    };



    private PermissionHelper permissionHelper;
    /**
     * Replaced by only the denied entries in requestPermissionsFail, so any later request asks
     * only for those.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the helper handles the result, the superclass is not called. It is given
        // mPermissions, not the platform-supplied array.
        if(permissionHelper.requestPermissionsResult(requestCode, mPermissions, grantResults)){
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Fixed request code 0, which getPermissionsRequestCode reports to the helper.
        return 0x0;
    }

    @Override
    public String[] getPermissions() {
        return mPermissions;
    }

    @Override
    public void requestPermissionsSuccess() {
        // Starts the network check whose result comes back as 2000 or 2001. prompString is cleared
        // so the log covers only this run.
        modelUpdateManager.StartPingTest();
        prompString ="";
        ProgressDialogUtil.createProgressDialog(context, "正在检测升级",myProgressDialogBackBtLisenter);

    }

    @Override
    public void requestPermissionsFail() {
        // Builds the text for the denial dialog. Both storage permissions append the same line, so
        // denying both shows it twice.
        StringBuilder PermissionString=new StringBuilder();
        // Narrows mPermissions to the entries still denied.
        mPermissions=PermissionUtil.getDeniedPermissions(this,mPermissions);
        for (String permission:mPermissions) {
            if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)|| permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                PermissionString.append("存储,读取权限").append("(用于存储必要信息，缓存数据);").append("\n");
            }
        }
        PermissionUtil.PermissionDialog(this,"程序运行需要如下权限:\n"+PermissionString.toString());
    }

    // * 按钮点击响应接口
    AlertdialogUtil.ButtonClickCallback callback = new AlertdialogUtil.ButtonClickCallback() {

        @Override
        public void positiveButtonClick() {
            // MessageSort selects the action: 0, 69 and 17 shut the module down; 195 uploads a
            // result; 8 finishes; 225 (0xe1) reruns the module ping check; 44 closes both dialogs;
            // any other code, such as 115, only closes the prompt.
            switch (AlertdialogUtil.MessageSort) {

                case 0:
                    b_nowExitting = true;
                    ProgressDialogUtil.changeMessage(context.getString(R.string.key_shutdowning));
                    exitTest();
                    break;

                case SORT_EXIT:
                    b_nowExitting = true;
                    ProgressDialogUtil.changeMessage(context.getString(R.string.key_shutdowning));
                    exitTest();
                    break;

                case 17:
                    b_nowExitting = true;
                    ProgressDialogUtil.changeMessage(context.getString(R.string.key_shutdowning));
                    exitTest();
                    break;
                case 195:
                    //上传结果
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                    break;
                case 8:
                    AlertdialogUtil.destroyPrompDialog();
                    GigaUpdataActivity.this.finish();
                    break;
                case 225:
                    modelUpdateManager.StartPingModelTest();

                    break;
                case 44:
                    AlertdialogUtil.destroyPrompDialog();
                    ProgressDialogUtil.stopProgressDialog();
                    break;
                default:
                    AlertdialogUtil.destroyPrompDialog();
                    break;
            }

        }

        @Override
        public void negativeButtonClick() {
            // Only codes 69 and 195 close the prompt on Cancel; for every other code Cancel does
            // nothing here.
            switch (AlertdialogUtil.MessageSort) {

                case SORT_EXIT:
                    AlertdialogUtil.destroyPrompDialog();
                    break;
                case 195:
                    AlertdialogUtil.destroyPrompDialog();
                    break;
            }

        }
    };

    //返回键无响应
    ProgressDialogUtil.ProgressDialogBackButtonListener myProgressDialogBackBtLisenter = new ProgressDialogUtil.ProgressDialogBackButtonListener()
    {
        // Shared by every progress dialog created in this class.
        @Override
        public void backButtonClick()
        {

        }

    };
    /**
     * Passed to SpeedTestOpenApi.initSpeedModule in case 2007; its methods may be called off the
     * UI thread, so view work is wrapped in runOnUiThread.
     */
    SpeedTestOpenApi.UICallback mUICallback = new SpeedTestOpenApi.UICallback() {

        @Override
        public void speedModulePropertyReport(
                SpeedTestOpenApi.SpeedModuleProperty speedModulePropertyInfo) {
            // Saves region, software version and MAC to config before the next step is posted.
            UnitTool.saveConfig(context, "region", speedModulePropertyInfo.getRegion());
            UnitTool.saveConfig(context, "speetSoftVer", "Ver"+speedModulePropertyInfo.getSpeedModuleSoftVersion());
            UnitTool.saveConfig(context, "speedmoduleMac", speedModulePropertyInfo.getSpeedModuleMac());

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    shadeControlFLAG = 1;
                    AlertdialogUtil.destroyPrompDialog();

                    // Continues the handler chain at 2013 (module started, set directory
                    // ownership).
                    mHandler.sendEmptyMessage(2013);

                }
            });

        }

        @Override
        public void ReportTest(int type, String msg) {
            // type selects the report kind; msg carries text or, for type 17, a numeric result
            // code.
            Log.v(TAG,"ReportTest"+ msg);
            switch (type) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The prompt uses code 0, so its OK shuts the module down through
                            // exitTest.
                            AlertdialogUtil.createPrompDialog(
                                    context, getString(R.string.key_must_upgrade),
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null, callback,
                                    type);
                        }
                    });

                    break;
                case 17:

                    // 0 无须升级 1	升级成功 2	连不上服务器 3	服务器无响应 4	下载文件异常 5	服务端响应异常
                    int psortIn =Integer.parseInt(msg);
                    // Results 0 and 1 pass type 17, so OK shuts the module down. Results 2 to 5
                    // and unknown values pass SORT_DISMISS, so OK only closes the dialogs.
                    switch (psortIn) {
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "无须升级",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            type);
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "升级成功",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            type);
                                }
                            });
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "连不上服务器",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            SORT_DISMISS);
                                }
                            });
                            break;
                        case 3:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "服务器无响应",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            SORT_DISMISS);
                                }
                            });
                            break;
                        case 4:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "下载文件异常",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            SORT_DISMISS);
                                }
                            });
                            break;
                        case 5:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "服务端响应异常",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            SORT_DISMISS);
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AlertdialogUtil.createPrompDialog(
                                            context, "未知异常",
                                            getString(R.string.idPrompt), null,
                                            getString(R.string.idOk), null, callback,
                                            SORT_DISMISS);
                                }
                            });
                            break;
                    }
                    break;
                // Starts the module's own upgrade and shows a progress dialog that the back key
                // can't close.
                case 0x72:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /* 升级提示框 */

                            SpeedTestOpenApi.updateAgency();
                            ProgressDialogUtil.createProgressDialog(context, "正在升级...",myProgressDialogBackBtLisenter);
                        }
                    });
                    break;
                // Code 115 matches no case in callback, so OK falls to the default and only closes
                // the prompt.
                case 0x73:

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ProgressDialogUtil.stopProgressDialog();
                            AlertdialogUtil.createPrompDialog(
                                    context, msg,
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null, callback,
                                    115);
                        }
                    });

                    break;
                // Module start-up failed; the ping check that follows reports through 2008 to
                // 2011.
                case 0xe1:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prompString = prompString +"\r\n"+ "测速模块初始化失败,检测失败原因...";
                            state_textview.setText(prompString);
                            ProgressDialogUtil.changeMessage("测速模块初始化失败");
                            modelUpdateManager.StartPingModelTest();
                        }
                    });
                    break;
                // Code 0xe1 (225) makes OK rerun the module ping check.
                case 0xe2:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertdialogUtil.createPrompDialog(
                                    context, "协议未获有效匹配,请退出功能重新进入",
                                    getString(R.string.idPrompt), null,
                                    getString(R.string.idOk), null, callback,
                                    0xe1);
                        }
                    });

                    break;

            }

        }


        // Speed results are not used on this screen.
        @Override
        public void speedTestResultReport(int type, SpeedTestOpenApi.SpeedTestResult speedTestResult) {

        }

        @Override
        public void powerOffReport() {
            // Runs on the thread that delivered the report; only the UI work below is posted to
            // the main thread.
            SpeedTestOpenApi.destroySpeedManager();
            // With CurrentSCREEN_state 1 the user gets a prompt whose OK finishes the screen;
            // otherwise the log is marked complete and the screen stays open.
            if (CurrentSCREEN_state==1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG,"收到可以断电退出消息");
                        ProgressDialogUtil.stopProgressDialog();
                        /** 弹出重测提示框*/

                        AlertdialogUtil.createPrompDialog(context,getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt),
                                null, getString(R.string.idOk),null,callback, SORT_FINISH);
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.stopProgressDialog();

                        prompString = prompString +"\r\n"+ "升级检测完成，底层模块程序升级完成";
                        state_textview.setText(prompString);

                    }
                });

            }


        }

    };
}
