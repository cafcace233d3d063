/*
 * Lets the user switch the onboard gigabit speed-test module between two system images. init
 * powers up the module through SpeedTestOpenApi. When the module reports its properties, a chain
 * of worker threads pings it, probes its SSH port and reads its version over SSH, then shows the
 * one button that switches to the other image. A click uploads three raw-resource files by FTP and
 * runs an update script over SSH. All prompts route through one shared dialog callback keyed by a
 * message sort. Leaving, by confirmation or because the screen turns off, always goes through
 * exitTest, which powers the module down before the activity finishes.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ralvivan.speedtest.unifytools.GpioControlService;
import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.utils.AlertdialogUtil;
import com.ralvivan.speedtest.unifytools.utils.FTPListAllFiles;
import com.ralvivan.speedtest.unifytools.utils.ProgressDialogUtil;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class P2plusSysChangeActivity extends AppRootActivity {
    public static final int SYSTEM_26C = 0; // 千兆模块系统版本为26C
    public static final int SYSTEM_26 = 1; // 千兆模块系统版本为26
    String TAG = "MainPresenterImpl";

    /**
     * Set while the module is being powered down. The screen-off receiver and the progress
     * dialog's back-button listener check it so they don't start a second shutdown or prompt.
     */
    public boolean b_nowExitting = false;

    Button btn_update26;
    Button btn_update26c;

    TextView tv_prompt;
    TextView tv_msg;
    TextView tv_sys_version;
    private int curSystemVersion = -1;//当前版本号

    Context context;

    /**
     * Set to 1 by the screen-off receiver and read by powerOffReport to choose between prompting
     * and finishing straight away.
     */
    public int CurrentSCREEN_state = 0; //当前状态 0亮屏 1:灭屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2plus_syschange);
        getSupportActionBar().setTitle("千兆测速模块系统切换");
        ButterKnife.bind(this);
        init();
    }

    void init() {
        b_nowExitting = false;
        context = this;
        // The handler is created here so MessageHandler runs on the UI thread, where it touches
        // views and dialogs.
        mHandle = new MessageHandler();

        btn_update26c.setEnabled(true);
        btn_update26.setEnabled(true);
        // Both switch buttons stay hidden until startSshCheckSysVersion learns the current version
        // and reveals the single applicable one.
        btn_update26.setVisibility(View.GONE);
        btn_update26c.setVisibility(View.GONE);
        regeistScreenChange();
        if (!SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION)) {
            Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
            // finish() does not stop this method, so the return is what keeps the service and
            // module from being started on a device without the module.
            finish();
            return;
        }
        Intent intent = new Intent(this, GpioControlService.class);
        startService(intent);
        try {
            SpeedTestOpenApi.InitSpeedManager();
        } catch (Exception e) {
            // Sort 8 makes the positive button simply finish the activity, since the manager never
            // came up and there is nothing to power down.
            AlertdialogUtil.createPrompDialog(this, e.getMessage().toString(), "提示", null, "确定", null, callback, 8);
            return;
        }
        try {
            SpeedTestOpenApi.initSpeedModule(mUICallback);
        } catch (Exception e) {
            // On this failure no progress dialog is shown and no callback will arrive, so the
            // message text is the only feedback.
            tv_msg.setText(e.getMessage());
            return;
        }
        // The dialog stays up until startSshCheckSysVersion or powerOffReport stops it; its back
        // button asks for exit confirmation.
        ProgressDialogUtil.createProgressDialog(this, "测速模块初始化", myProgressDialogBackBtLisenter);
    }


    @Override
    public void onBackPressed() {
        // A press more than 2000 ms after the last one only shows a hint and restarts the window.
        // Because the timestamp starts at 0, the first press always lands here. A second press,
        // for example 800 ms later, opens the exit prompt instead.
        if (System.currentTimeMillis() - mEixtTimeout > 2000) {
            Toast.makeText(this, "双击返回退出测试", Toast.LENGTH_SHORT).show();
            mEixtTimeout = System.currentTimeMillis();
        } else {
            // Sort 69 is SORT_EXIT, so confirming runs exitTest and cancelling just closes the
            // prompt.
            AlertdialogUtil.createPrompDialog(this, "确认退出吗？", "提示", "取消", "确定", null, callback, 69);
        }
    }


    //监听lcd屏
    public void regeistScreenChange() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered in init before the module check, so onDestroy unregisters it even when init
        // finishes early.
        registerReceiver(reciver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (reciver != null) {
            try {
                // Wrapped because unregistering a receiver that is not registered throws
                // IllegalArgumentException.
                unregisterReceiver(reciver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, GpioControlService.class);
        // Stops the service that init starts. It runs on every destroy, including when init
        // returned before starting it.
        stopService(intent);
    }

    /**
     * Only screen-off is acted on; screen-on is in the filter but ignored. Turning the screen off
     * mid-session powers the module down, and powerOffReport then shows a restart prompt instead
     * of finishing.
     */
    private BroadcastReceiver reciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!b_nowExitting) {
                    Log.e(TAG, "屏灭了");
                    CurrentSCREEN_state = 1;
                    exitTest();
                }
            }
        }
    };

    ProgressDialogUtil.ProgressDialogBackButtonListener myProgressDialogBackBtLisenter =
            new ProgressDialogUtil.ProgressDialogBackButtonListener() {

                @Override
                public void backButtonClick() {
                    // Ignored during shutdown so the user cannot stack an exit prompt on the
                    // power-down dialog.
                    if (b_nowExitting) {
                        return;
                    }
                    AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "确认退出吗？", "提示", "取消", "确定",
                            null, callback, 69);
                }
            };


    void click_btn_update26() {
        btn_update26.setEnabled(false);
        tv_msg.setText("");
        // SYSTEM_26 here is the target image, which picks the 2.6 resource files in
        // StratFTPClientFunction. The button is disabled so a second click cannot start a parallel
        // upload.
        StratFTPClientFunction(SYSTEM_26);
    }

    void click_btn_update26c() {
        btn_update26c.setEnabled(false);
        tv_msg.setText("");
        // Same as above, targeting the 2.6C files.
        StratFTPClientFunction(SYSTEM_26C);
    }

    /**
     * The module is destroyed on a worker thread; the finish or restart prompt comes later through
     * powerOffReport, or at once from this method if the module can't be destroyed.
     */
    public synchronized void exitTest() {
        // Set before anything else so the screen-off receiver and back listener stop reacting
        // while the shutdown is in progress.
        b_nowExitting = true;
        ProgressDialogUtil.createProgressDialog(this, "测速模块正在断电", myProgressDialogBackBtLisenter);
        // Closes whatever prompt is open so the power-down progress dialog is the only one on
        // screen.
        AlertdialogUtil.destroyPrompDialog();
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.v(TAG, "destroySpeedModule模块销毁");
                    // Runs off the UI thread; a successful destroy is reported back through
                    // mUICallback.powerOffReport.
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sort 8 lets the user finish the activity even though the module could not be
                    // destroyed.
                    AlertdialogUtil.promptModuleFailure(P2plusSysChangeActivity.this, callback, 8);
                }
            }
        }.start();
    }


    private void StartPingTest() {
        new Thread() {
            @Override
            public void run() {
                // The ping output is matched as text: 3 or 2 replies out of 3 count as reachable,
                // while 1 or 0 fail. For example, "3 packets transmitted, 2 received" passes.
                String ret = UnitTool.execShellStr("ping -c 3 192.168.2.201");
                if (ret.contains("3 received") || ret.contains("2 received")) {
                    append_tv_msg("系统ping通,进行下一步检测...");
                    // Called on this same worker thread, so the port probe and the SSH thread it
                    // starts never block the UI.
                    checkPortIsLive();
                } else {
                    append_tv_msg("系统没有ping通,系统没有启动....");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "测速模块异常,没有ping通, \n请退出应用重新初始化", "提示", null, "确定", null, callback, SORT_EXIT);
                            }
                        });
                }
            }
        }.start();
    }

    /**
     * Runs on the ping worker thread. An exception from the probe is only printed, so neither the
     * next step nor a prompt follows.
     */
    private void checkPortIsLive() {
        try {
            if (UnitTool.isPortUsing("192.168.2.201", 22)) {
                append_tv_msg("22端口启动成功....");
                //启动ssh脚本
                startSshCheckSysVersion();
            } else {
                append_tv_msg("22端口没有启动-->可能是系统问题....");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "启动22端口失败,请退出应用重新初始化", "提示", null, "确定", null, callback, SORT_EXIT);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the module's version over SSH and maps it to UI state and the saved "speedSystemVer"
     * setting. The visible button always offers the other image: on 2.6C it shows the 2.6 button,
     * and on 2.6 or 2.4 it shows the 2.6C button.
     */
    void startSshCheckSysVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String retStr = UnitTool.sshShell("192.168.2.201", "root", "bananapi", 22, "", "", "bpi-network -S version");
                    // 解析
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This is where the initialisation progress dialog from init is
                            // dismissed once the check chain completes.
                            ProgressDialogUtil.stopProgressDialog();
                            AlertdialogUtil.destroyPrompDialog();
                            if (retStr.contains("Version: Debian release")) {
                                // Tested before "2.6" because any output containing "2.6c" also
                                // contains "2.6", so the reverse order would misreport 2.6C as
                                // 2.6.
                                if (retStr.contains("2.6c")) {
                                    btn_update26.setVisibility(View.VISIBLE);
                                    btn_update26c.setVisibility(View.GONE);
                                    tv_sys_version.setText("2.6C");
                                    //保存到配置文件
                                    UnitTool.saveConfig(context, "speedSystemVer", "2.6C");
                                    tv_prompt.setText("系统切换过程中，请不要强制关闭该软件，不要熄灭屏幕。");
                                    curSystemVersion = SYSTEM_26C;
                                } else if (retStr.contains("2.6")) {
                                    btn_update26c.setVisibility(View.VISIBLE);
                                    btn_update26.setVisibility(View.GONE);
                                    tv_sys_version.setText("2.6");
                                    //保存到配置文件
                                    UnitTool.saveConfig(context, "speedSystemVer", "2.6");
                                    tv_prompt.setText("系统切换过程中，请不要强制关闭该软件，不要熄灭屏幕。");
                                    curSystemVersion = SYSTEM_26;
                                } else if (retStr.contains("2.4")) {
                                    btn_update26c.setVisibility(View.VISIBLE);
                                    btn_update26.setVisibility(View.GONE);
                                    tv_sys_version.setText("2.4");
                                    //保存到配置文件
                                    UnitTool.saveConfig(context, "speedSystemVer", "2.4");
                                    tv_prompt.setText("系统切换过程中，请不要强制关闭该软件，不要熄灭屏幕。");
                                    // 2.4 is treated like 2.6: curSystemVersion becomes SYSTEM_26
                                    // and the 2.6C switch is offered.
                                    curSystemVersion = SYSTEM_26;
                                } else {
                                    tv_sys_version.setText("未知的系统版本");
                                    //保存到配置文件
                                    UnitTool.saveConfig(context, "speedSystemVer", "未知的系统版本");
                                    btn_update26c.setVisibility(View.GONE);
                                    btn_update26.setVisibility(View.GONE);
                                    curSystemVersion = -1;
                                    // With an unrecognised version no button is shown, and the
                                    // prompt's sort 69 leads to shutdown.
                                    AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "未知的系统版本号", "提示", null, "确定", null, callback, SORT_EXIT);
                                }
                            } else {
                                // Output lacking the release marker is treated as a system that
                                // needs no switch; both buttons stay hidden and the prompt leads
                                // to shutdown.
                                tv_sys_version.setText("此版本等效于2.6C，无须切换");
                                //保存到配置文件
                                UnitTool.saveConfig(context, "speedSystemVer", "此版本等效于2.6C，无须切换");
                                btn_update26c.setVisibility(View.GONE);
                                btn_update26.setVisibility(View.GONE);
                                AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "没有可切换的版本", "提示", null, "确定", null, callback, SORT_EXIT);
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "检测系统版本失败,请退出应用重新初始化", "提示", null, "确定", null, callback, SORT_EXIT);
                        }
                    });
                }
            }
        }).start();
    }

    // region *************************************输出区域显示的信息
    Handler mHandle = null;

    /**
     * Safe to call from any worker thread because the append is posted to the UI thread. Each
     * message becomes its own CRLF-terminated line in tv_msg.
     */
    void append_tv_msg(String str) {
        final String data = str;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_msg.append(data + "\r\n");
            }
        });
    }

    // endregion

    // region *************************************FTP模块

    private void StratFTPClientFunction(final int oldINT) {
        // oldINT is the target image, not the current one. It selects one matching set of option,
        // uImage and script raw resources.
        new Thread() {
            @Override
            public void run() {
                FTPListAllFiles ftpListAllFiles = null;
                try {
                    int fail_count = 0;
                    ftpListAllFiles = new FTPListAllFiles(true);
                    if (ftpListAllFiles.login("192.168.2.201", 21, "senter", "senter")) {
                        int option_res = 0;
                        int uimage_res = 0;
                        int script_res = 0;
                        if (oldINT == SYSTEM_26) {
                            option_res = R.raw.option_26;
                            uimage_res = R.raw.uimage_26;
                            script_res = R.raw.script_26;
                        } else if (oldINT == SYSTEM_26C) {
                            option_res = R.raw.option_26c;
                            uimage_res = R.raw.uimage_26c;
                            script_res = R.raw.script_26c;
                        }

                        // Called before the uploads; the relative "./senterspeed/" target paths
                        // below depend on the FTP session's current directory.
                        ftpListAllFiles.getRootPath();
                        // 开始上传option.sh文件
                        if (ftpListAllFiles.uploadFile("./senterspeed/option.sh", getResources().openRawResource(option_res))) {
                            append_tv_msg("option.sh 文件上传成功");
                        } else {
                            fail_count++;
                            append_tv_msg("option.sh 文件上传失败");
                        }
                        // 开始上传 script.bin 文件
                        if (ftpListAllFiles.uploadFile("./senterspeed/script.bin", getResources().openRawResource(script_res))) {
                            append_tv_msg("script.bin 文件上传成功");
                        } else {
                            fail_count++;
                            append_tv_msg("script.bin 文件上传失败");
                        }
                        // 开始上传 uImage 文件
                        if (ftpListAllFiles.uploadFile("./senterspeed/uImage", getResources().openRawResource(uimage_res))) {
                            append_tv_msg("uImage 文件上传成功");
                        } else {
                            fail_count++;
                            append_tv_msg("uImage 文件上传失败");
                        }
                        // 判断上传的是否有失败
                        if (fail_count == 0) {
                            append_tv_msg("文件上传成功！");
                            // 开始执行SSH 脚本升级
                            startSshUpdateFunction();
                        } else {
                            append_tv_msg("文件上传失败！！！");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "文件上传失败！！！", "提示", null, "确定", null, callback, SORT_EXIT);
                                }
                            });
                        }
                    } else {
                        // A failed login gets the same message and exit prompt as a failed upload.
                        append_tv_msg("文件上传失败！！！");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "文件上传失败！！！", "提示", null, "确定", null, callback, SORT_EXIT);
                            }
                        });
                    }
                } catch (final Exception e) {
                    append_tv_msg("文件上传失败！！！\n" + e.getMessage());
                    final String err = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "文件上传失败！！！\n" + err, "提示", null, "确定", null, callback, SORT_EXIT);
                        }
                    });
                } finally {
                    if (ftpListAllFiles != null) {
                        // Runs on success, failure and exception alike, so the FTP connection is
                        // released on every path once the login object exists.
                        ftpListAllFiles.disConnection();
                    }
                }
            }
        }.start();
    }


    /**
     * Runs the update script on the module over SSH. Any output containing "OK" counts as success.
     * On success the saved version flips to the opposite of curSystemVersion, for example
     * SYSTEM_26C saves "2.6". Every outcome ends in a SORT_EXIT prompt, so the module is powered
     * down after a switch attempt.
     */
    void startSshUpdateFunction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String retStr = UnitTool.sshShell_sys_update("192.168.2.201", "root", "bananapi", 22, "", "");
                    if (retStr.contains("OK")) {
                        append_tv_msg("系统切换成功！！！");
                        //修改配置文件中的系统版本号
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (curSystemVersion == SYSTEM_26C) {
                                    UnitTool.saveConfig(context, "speedSystemVer", "2.6");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_sys_version.setText("2.6");
                                        }
                                    });
                                } else if (curSystemVersion == SYSTEM_26) {
                                    UnitTool.saveConfig(context, "speedSystemVer", "2.6C");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_sys_version.setText("2.6C");
                                        }
                                    });
                                }

                                AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "系统切换成功！！！\r\n", "提示", null, "确定", null, callback, SORT_EXIT);
                            }
                        });
                    } else {
                        append_tv_msg("系统切换失败！！！");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The script's full output is appended to the prompt so the
                                // failure reason is visible.
                                AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, "系统切换失败！！！\r\n" + retStr, "提示", null, "确定", null, callback, SORT_EXIT);
                            }
                        });
                    }
                } catch (final Exception e) {
                    append_tv_msg(e.getMessage() + "\r\n脚本执行失败");
                    final String err = e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertdialogUtil.createPrompDialog(P2plusSysChangeActivity.this, err + "\r\n升级脚本执行失败", "提示", null, "确定", null, callback, SORT_EXIT);
                        }
                    });
                }
            }
        }).start();
    }
    // endregion



    SpeedTestOpenApi.UICallback mUICallback = new SpeedTestOpenApi.UICallback() {

        @Override
        public void powerOffReport() {
            // The manager is released here, after the module has confirmed power-off, rather than
            // in exitTest.
            SpeedTestOpenApi.destroySpeedManager();
            // After a screen-off shutdown the user gets a restart prompt with SORT_FINISH, whose
            // confirmation finishes the activity. Otherwise the activity finishes at once.
            if (CurrentSCREEN_state == 1) {
                //锁屏
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "收到可以断电退出消息");
                        ProgressDialogUtil.stopProgressDialog();
                        AlertdialogUtil.createPrompDialog(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, callback, SORT_FINISH);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.stopProgressDialog();
                        b_nowExitting = false;
                        finish();
                    }
                });
            }

        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
            //记录的模块相应信息
            UnitTool.saveConfig(context, "region", speedModuleProperty.getRegion());
            // The module's software version is stored with a "Ver" prefix, so a reported "1.0" is
            // saved as "Ver1.0".
            UnitTool.saveConfig(context, "speetSoftVer", "Ver" + speedModuleProperty.getSpeedModuleSoftVersion());
            UnitTool.saveConfig(context, "speedmoduleMac", speedModuleProperty.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_msg.setText("");
                }
            });
            // This report is what starts the ping, port and version check chain after init.
            StartPingTest();
        }

        @Override
        public void ReportTest(final int ReportSort, String s) {
            // Report 225 reruns the whole check chain. Any other report code is shown as a bare
            // number in tv_prompt.
            if (ReportSort != 225) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_prompt.setText(String.valueOf(ReportSort));
                    }
                });
            } else {
                StartPingTest();
            }
        }

        @Override
        public void speedTestResultReport(int i, SpeedTestOpenApi.SpeedTestResult speedTestResult) {

        }
    };


    /**
     * A single callback serves every prompt. The action is chosen by AlertdialogUtil.MessageSort,
     * which holds the sort passed as the last argument when the prompt was created: 69 and 225
     * power the module down through exitTest, and 8 finishes the activity directly.
     */
    AlertdialogUtil.ButtonClickCallback callback = new AlertdialogUtil.ButtonClickCallback() {
        @Override
        public void positiveButtonClick() {
            final int sort = AlertdialogUtil.MessageSort;
            switch (sort) {
                case SORT_EXIT:
                    b_nowExitting = true;
                    // Changes the text of the progress dialog; exitTest then creates its own
                    // power-down progress dialog.
                    ProgressDialogUtil.changeMessage("正在断电...");
                    exitTest();
                    break;
                case 8:
                    AlertdialogUtil.destroyPrompDialog();
                    finish();
                    break;
                case 225:
                    b_nowExitting = true;
                    ProgressDialogUtil.changeMessage(getString(R.string.key_shutdowning));
                    exitTest();
            }
        }

        @Override
        public void negativeButtonClick() {
            // Cancel only dismisses exit-confirmation prompts; for other sorts the negative button
            // does nothing here.
            if (AlertdialogUtil.MessageSort == SORT_EXIT) {
                AlertdialogUtil.destroyPrompDialog();
            }
        }
    };




    /**
     * Messages 4 and 7 report ping and port failures: the text in msg.obj is appended and the
     * module is powered down.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == SERVER_PING_FAIL_COMMAND | msg.what == SERVER_PORT_FAIL_COMMAND) {
                    tv_msg.append((String) msg.obj);
                    b_nowExitting = true;
                    ProgressDialogUtil.changeMessage(getString(R.string.key_shutdowning));
                    exitTest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Message codes that MessageHandler acts on.
     */
    public static final int SERVER_PING_FAIL_COMMAND = 4;
    public static final int SERVER_PORT_FAIL_COMMAND = 7;
    /**
     * Time of the last back press that showed the exit hint; onBackPressed compares against it.
     */
    private long mEixtTimeout = 0L;
    /**
     * Prompt sorts passed to AlertdialogUtil; positiveButtonClick switches on them, with 8
     * finishing the activity and 69 powering the module down first.
     */
    public static final int SORT_FINISH = 8;
    public static final int SORT_EXIT = 69;
}
