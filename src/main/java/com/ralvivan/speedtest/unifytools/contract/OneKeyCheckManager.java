package com.ralvivan.speedtest.unifytools.contract;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.speedtest.unifytools.utils.FTPListAllFiles;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;

/**
 * The one-key check of the speed module, step by step on worker threads. Each step reports to the
 * screen's handler with a text: 7/6 ping reached or not, 8/9 port 22 open or not, 12 system patch
 * done, 10/13 system version found or not, 3 the module's file list, 1 progress, 11 a step that
 * failed.
 */
public class OneKeyCheckManager {

    private static final String TAG = "OneKeyCheckManager";

    public static final int CHECK_INFO = 1;
    public static final int FILE_LIST = 3;
    public static final int PING_FAIL = 6;
    public static final int PING_SUCCESS = 7;
    public static final int PORT_SUCCESS = 8;
    public static final int PORT_FAIL = 9;
    public static final int SYSTEM_VERSION_OK = 10;
    public static final int CHECK_FAIL = 11;
    public static final int PATCH_DONE = 12;
    public static final int SYSTEM_VERSION_ERROR = 13;

    private static final String MODULE_IP = "192.168.2.201";
    private static final String SSH_USER = "root";
    private static final String SSH_PASSWORD = "bananapi";
    private static final String FTP_USER = "senter";
    private static final String FTP_PASSWORD = "senter";

    private Context context;
    private Handler handler;

    public OneKeyCheckManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private void send(int what, String text) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    /**
     * Three pings; two or three answers count as reached, and the port check follows.
     */
    public void StartPingTest() {
        new Thread() {
            @Override
            public void run() {
                String result = UnitTool.execShellStr("ping -c 3 " + MODULE_IP);
                if (result.contains("3 received") || result.contains("2 received")) {
                    send(PING_SUCCESS, "系统ping通,进行下一步检测...");
                } else {
                    send(PING_FAIL, "系统没有ping通,系统没有启动....");
                }
            }
        }.start();
    }

    public void checkPortIsLive() {
        new Thread() {
            @Override
            public void run() {
                if (UnitTool.isPortUsing(MODULE_IP, 22)) {
                    send(PORT_SUCCESS, "22端口启动成功....");
                } else {
                    send(PORT_FAIL, "22端口没有启动-->可能是系统问题....");
                }
            }
        }.start();
    }

    /**
     * The system patch (补丁): applied unless the module's autorun lacks the speed program or
     * already repairs the file system.
     */
    public void StartSshCheck_BuDing() {
        new Thread() {
            @Override
            public void run() {
                send(CHECK_INFO, "正在检测系统补丁...");
                try {
                    String autorun = UnitTool.sshShell(MODULE_IP, SSH_USER, SSH_PASSWORD, 22, "", "",
                            "cat /var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh \n");
                    if (autorun.contains("No such file or directory") || autorun.contains("e2fsck")) {
                        send(PATCH_DONE, "该机器的系统无须做恢复处理，请放心使用.....");
                    } else {
                        UnitTool.sshShell_SystemCheckStep(MODULE_IP, SSH_USER, SSH_PASSWORD, 22, "", "");
                        send(PATCH_DONE, "系统补丁修复完成....");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "patch check", e);
                    send(CHECK_FAIL, "系统补丁检测失败:" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Reads the module's system version; a module left without one by a failed 2.6/2.6C switch
     * is reported, and the file list follows either way.
     */
    public void startSshCheck_Sys26to26c_Error() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String version = UnitTool.sshShell(MODULE_IP, SSH_USER, SSH_PASSWORD, 22, "", "",
                            "bpi-network -S version");
                    if (version.contains("Version: Debian release")) {
                        send(SYSTEM_VERSION_OK, "系统版本正常:" + version.trim());
                    } else {
                        send(SYSTEM_VERSION_ERROR, "系统版本异常,请进行系统切换:" + version.trim());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "system version", e);
                    send(CHECK_FAIL, "系统版本检测失败:" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Lists the module's program folder over FTP, one full path a line.
     */
    public void StratFTPClientFunction_ShowFileList() {
        new Thread() {
            @Override
            public void run() {
                FTPListAllFiles ftp = new FTPListAllFiles(true);
                try {
                    if (!ftp.login(MODULE_IP, 21, FTP_USER, FTP_PASSWORD)) {
                        send(CHECK_FAIL, "FTP登录失败");
                        return;
                    }
                    String dir = ftp.getRootPath().indexOf("bpi-data") > -1 ? "/bpi-data/senter/senterspeed/" : "/senterspeed/";
                    ftp.List(dir);
                    StringBuilder list = new StringBuilder();
                    for (String file : ftp.arFiles) {
                        list.append(file).append("\n");
                    }
                    send(FILE_LIST, list.toString());
                } catch (Exception e) {
                    Log.e(TAG, "file list", e);
                    send(CHECK_FAIL, "获取文件列表失败:" + e.getMessage());
                } finally {
                    ftp.disConnection();
                }
            }
        }.start();
    }
}
