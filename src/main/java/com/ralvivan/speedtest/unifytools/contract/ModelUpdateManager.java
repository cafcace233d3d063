/*
 * Runs an update of a networked board from an Android device: it checks that the update server
 * answers, fetches a JSON manifest, downloads each listed file to local storage, and then, when
 * asked, pushes those files to the board over FTP and runs commands on it over SSH. Each public
 * method except checkModelUpdate starts its own thread and reports progress and outcome by sending
 * the message codes below to the handler given at construction, so callers chain steps by reacting
 * to those messages. Two chains are built in: a server ping that succeeds leads to the manifest
 * download, and a board ping that succeeds leads to a port check and then to clearing the board's
 * FTP directory. The downloaded paths collect in one list that the download thread writes and the
 * upload thread reads.
 */
package com.ralvivan.speedtest.unifytools.contract;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.speedtest.unifytools.httpCommunication.HttpCommunication;
import com.ralvivan.speedtest.unifytools.utils.FTPListAllFiles;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.BusyBox;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModelUpdateManager {

	private static final String TAG = "ModelUpdateManager";

	/**
	 * Message codes sent to the handler, numbered 2000 to 2022 in one block so the receiver can
	 * switch on them.
	 */
	public static final int SPEED_WIFIUPDATE_PING_SEUCCESS = 2000;

	public static final int SPEED_WIFIUPDATE_PING_FAIL = 2001;

	public static final int SPEED_WIFIUPDATE_URL_SUCCESS = 2002;

	public static final int SPEED_WIFIUPDATE_URL_FAIL = 2003;

	public static final int SPEED_WIFIUPDATE_FILEDOWN_SUCCESS = 2004;

	public static final int SPEED_WIFIUPDATE_FILEDOWN_FAIL = 2005;

	public static final int SPEED_WIFIUPDATE_FILEDOWN_SIZE = 2006;

	public static final int SPEED_WIFIUPDATE_FILEALLDOWN_SUCCESS = 2007;

	public static final int SERVER_PING_SUCCESS_COMMAND = 2008;

	public static final int SERVER_PING_FAIL_COMMAND = 2009;

	public static final int SERVER_PORT_SUCCESS_COMMAND = 2010;

	public static final int SERVER_PORT_FAIL_COMMAND = 2011;

	public static final int SPEED_WIFIUPDATE_FTPUPLOAD_SUCCESS = 2012;

	public static final int SPEED_WIFIUPDATE_MODELSTART_SUCCESS = 2013;

	public static final int SPEED_WIFIUPDATE_MODELSTART_FAIL = 2014;

	public static final int SPEED_WIFIUPDATE_DELETEMODEL_SUCCESS = 2015;

	public static final int SPEED_WIFIUPDATE_SSH_INFO = 2016;

	public static final int SPEED_WIFIUPDATE_SSH_LINK_SUCCESS = 2017;

	public static final int SPEED_WIFIUPDATE_SSH_SYSTEM_SUCCESS = 2018;

	public static final int SPEED_WIFIUPDATE_SHUTDOWN_SUCCESS = 2019;

	public static final int SPEED_WIFIUPDATE_ADDAUTHORITY_SUCCESS = 2020;
	public static final int SPEED_WIFIUPDATE_FTP_CONNECT_FAIL = 2021;
	public static final int  SPEED_WIFIUPDATE_DELETE_FILE= 2022;

	/**
	 * Filled from the manifest's "Version" and "Area" keys; being static, every instance shares
	 * them and checkModelUpdate reads them.
	 */
	public static String modelversion = "";
	public static String modelregion = "";
	/**
	 * Device IMEI read once at construction; when it is empty, getFileUrlAddress sends no request
	 * and no message at all.
	 */
	private String meid = "";
	private String downloadDir = BusyBox.boardPath("/sdcard/senterspeed/");
	private Context context;
	private Activity activity;
	private Handler handler;
	/**
	 * Full local paths of the files downloaded so far, in manifest order; StartFTPUploadFile reads
	 * it on another thread, so the upload is expected to run after
	 * SPEED_WIFIUPDATE_FILEALLDOWN_SUCCESS.
	 */
	private ArrayList<String> filepatharraylist = new ArrayList<String>();

	/**
	 * Set when the manifest lists a file named senterspeed.sh and reset on each fetch.
	 */
	private boolean isHaveSenter = false;



	public ModelUpdateManager(Context context, Activity activity,
			Handler handler) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;
		meid = SpeedTestOpenApi.getIMEI();

		// Only the version is reset, not the region, so a check made before a new manifest arrives
		// with an unchanged region parses "" below, throws, and returns false.
		modelversion = "";

	}

	/**
	 * 检测是否需要升级
	 */
	public boolean checkModelUpdate() {

		try {
			String localVersion = UnitTool.getConfig(context, "speetSoftVer",
					"");
			String localRegion = UnitTool.getConfig(context, "region", "");
			// A missing local version or region always counts as needing an update.
			if (!"".equals(localVersion) && !"".equals(localRegion)) {
				// For example, "Ver1.2" becomes "1.2" and parses to 1.2.
				localVersion = localVersion.replace("Ver", "");
				Log.i(TAG, "截取后的数值为:" + localVersion);
				// A different region forces an update whatever the versions are.
				if(!localRegion.equals(modelregion)){
					return true;
				}else{
					// Versions compare as decimals, not per component: local "Ver1.2" against
					// server "1.10" gives 1.2 > 1.1, so no update is reported.
					double versioninfo = Double.parseDouble(localVersion);
					double subversioninfo = Double.parseDouble(modelversion);
					if(localRegion.equals(modelregion)&&subversioninfo>versioninfo){
						return true;
					}else{
						return false;
					}
				}
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when parsing threw; any failure means no update.
		return false;
	}

	/**
	 * 开始ping测试
	 */
	public void StartPingTest() {

		new Thread() {
			@Override
			public void run() {

				String pingresult = UnitTool
						.execShellStr("ping -c 3 update.vendor.example");

				// At least two of three replies count as reachable; "1 received" reports failure.
				if (pingresult.contains("3 received")
						|| pingresult.contains("2 received")) {
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_PING_SEUCCESS);
					// Called on this ping thread, and it starts the manifest download on a thread
					// of its own.
					getFileUrlAddress();
				} else {
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_PING_FAIL);
				}
				return;
			}
		}.start();
	}

	/**
	 * 向后台请求到需要更新的文件列表地址
	 */

	private void getFileUrlAddress() {
		new Thread() {
			@Override
			public void run() {
				try {
					if (!"".equals(meid)) {
						// Cleared so files from an earlier run are not uploaded again.
						filepatharraylist.clear();
						String resultstr = "";

						List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();

						nameValuePair.add(new BasicNameValuePair("meid", meid));
						nameValuePair.add(new BasicNameValuePair("method",
								"getST113Config"));
						nameValuePair.add(new BasicNameValuePair(
								"region113_type", "dslejz"));
						nameValuePair.add(new BasicNameValuePair(
								"software_marker", "Giga327"));
						nameValuePair.add(new BasicNameValuePair("ver", "1.1"));
						nameValuePair.add(new BasicNameValuePair("sover", ""));
						nameValuePair
								.add(new BasicNameValuePair("sysver", "2.6"));
						nameValuePair
								.add(new BasicNameValuePair("issuccess", "0"));
						resultstr = HttpCommunication
								.httpClientPost(
										nameValuePair,
										"http://update.vendor.example:8080/Market/meid.action");
						Log.v(TAG, "resultstr-------->" + resultstr);

						// The POST helper's result of "" or "error" is treated as a failed
						// request.
						if (!"".equals(resultstr) && !"error".equals(resultstr)) {
							// A missing key or a malformed body throws and ends in the
							// SPEED_WIFIUPDATE_URL_FAIL sent by the catch below.
							JSONObject jsonobject = new JSONObject(resultstr);
							modelversion = jsonobject.getString("Version");
							modelregion = jsonobject.getString("Area");
							Log.i(TAG, "获取到的版本号为:" + modelversion);
							JSONObject childsJson = jsonobject
									.getJSONObject("region113_json");
							JSONArray list = childsJson.getJSONArray("filelist");
							boolean down = true;
							isHaveSenter = false;
							if (null != list && list.length() > 0) {
								// The loop stops at the first failure: with three entries and the
								// second failing, the first stays downloaded and the third is
								// never tried.
								for (int i = 0; down
										&& i < list.length(); i++) {
									JSONObject elt = (JSONObject) list.get(i);
									if (null != elt && elt.has("url")) {
										String url = elt.getString("url");
										String name = elt.getString("name");
										if("senterspeed.sh".equals(name)){
											isHaveSenter = true;
										}
										down = getFileByURL(url, name);
									} else {
										// An entry without "url" ends the loop without sending any
										// failure message.
										down = false;
									}
								}
							}
	
							// An empty filelist leaves down true, so the all-done message is sent
							// even though nothing was downloaded.
							if (down) {
								handler.sendEmptyMessage(SPEED_WIFIUPDATE_FILEALLDOWN_SUCCESS);

							}
						} else {
							handler.sendEmptyMessage(SPEED_WIFIUPDATE_URL_FAIL);

							Log.i(TAG, "获取到的升级信息：" + resultstr);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_URL_FAIL);
					e.printStackTrace();
				}
			}

			/**
			 * 根据URL下载文件
			 */

			private boolean getFileByURL(String fileUrl, String localFileName) {
				HttpURLConnection http = null;
				BufferedInputStream in = null;
				OutputStream out = null;

				try {

					// 下载到内部存储器中的路径
					String localFullName = downloadDir + localFileName;
					File file = new File(localFullName);
					// Canonical paths reject names that leave downloadDir: "../x", or an empty
					// name that resolves to the directory itself, fails the prefix test and is
					// reported as a download failure.
					String basePath = new File(downloadDir).getCanonicalPath();
					if (!file.getCanonicalPath().startsWith(
							basePath + File.separator)) {
						throw new IOException("invalid file name: "
								+ localFileName);
					}

					URL url = new URL(fileUrl);
					http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");

					http.setReadTimeout(15 * 1000);

					http.connect(); // 连接服务器

					// 获得将要下载的文件的大小
					int FileLength = http.getContentLength();

					String FileName = http.getURL().getFile();
					Log.i(TAG, "file name-->" + localFileName
							+ " file length---->" + FileLength);

					in = new BufferedInputStream(
							http.getInputStream());

					url.openConnection();

					// The directory is made on first use; an existing file of the same name is
					// overwritten.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					out = new FileOutputStream(file);

					int bufferSize = 4096;
					byte[] bs = new byte[bufferSize];
					int downLoadlen = 0;
					int len1;
					while ((len1 = in.read(bs)) != -1) {

						downLoadlen += len1;
						out.write(bs, 0, len1);
						// The product uses long because downLoadlen * 100 would overflow an int
						// past about 21 MB; 4096 bytes of 8192 gives 50.
						int percent = FileLength > 0 ? (int) ((downLoadlen * 100L) / FileLength) : 0;
						Log.i(TAG, "下载了------->  " + percent + "%\n");

						String result = "文件" + localFileName + "下载了 " + percent
								+ "%\n";
						// One progress message is sent per chunk of up to 4096 bytes read.
						Message msg = handler.obtainMessage();
						msg.what = SPEED_WIFIUPDATE_FILEDOWN_SIZE;
						msg.obj = result;
						handler.sendMessage(msg);
					}
					// The streams are closed before the path is recorded, so only complete files
					// reach the upload list; closing again in finally does nothing more.
					in.close();
					out.close();
					filepatharraylist.add(localFullName);

					String statusInfo = "文件" + localFileName + "下载成功!";

					Message msg = handler.obtainMessage();
					msg.what = SPEED_WIFIUPDATE_FILEDOWN_SUCCESS;
					msg.obj = statusInfo;
					handler.sendMessage(msg);

					return true;

				} catch (Exception e) {
					Log.i(TAG, "下载异常....");
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_FILEDOWN_FAIL);
					e.printStackTrace();
					return false;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (http != null) {
						http.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 列出FTP上所有的文件，删除除senterspeed.sh以外的文件
	 */

	public void listFileAndDelete() {

		new Thread() {
			@Override
			public void run() {
				try {
					
					FTPListAllFiles fs = new FTPListAllFiles(true);
			
					// The board's address and credentials are fixed in code and repeated by each
					// remote operation below.
					if (fs.login("192.168.2.201", 21, "ftpuser", "<FTP_PASSWORD>")) {
				        
						String v_root_path = fs.getRootPath();
				        Log.i(TAG, "获取FTP的根目录:"+v_root_path);
				        String ftp_servers="";
			        	
    	            	// The remote directory depends on whether the FTP root path contains
    	            	// "bpi-data".
    	            	if(v_root_path.indexOf("bpi-data")>-1){
    	            		ftp_servers = "/bpi-data/senter/senterspeed/";
    	            	}else{
    	            		ftp_servers = "/senterspeed/";
    	            	}
				        
				        
						try {
						fs.List(ftp_servers);
		
		
						// fs.arFiles is read after List; entries are compared as full paths, so
						// only the path ending in senterspeed.sh is kept.
						for (String value : fs.arFiles) {
							if(!value.equals(ftp_servers+"senterspeed.sh")){
								fs.removeDirectory(ftp_servers, value);
							}
						}
						} finally {
							// Disconnects even when a removal throws; that exception then reaches
							// the outer catch, so the connect-failure code also covers errors
							// after login.
							fs.disConnection();
						}
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_DELETEMODEL_SUCCESS);
					} else {
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_FTP_CONNECT_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_FTP_CONNECT_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 往ftp服务器上传
	 */

	public void StartFTPUploadFile() {

		new Thread() {
			@Override
			public void run() {

				try {
					FTPListAllFiles fs = new FTPListAllFiles(true);
					if (fs.login("192.168.2.201", 21, "ftpuser", "<FTP_PASSWORD>")) {
				        String v_root_path = fs.getRootPath();
				        Log.i(TAG, "获取FTP的根目录:"+v_root_path);
				        String ftp_servers="";
			        	
				        if(v_root_path.indexOf("bpi-data")>-1){
				            ftp_servers = "/bpi-data/senter/senterspeed/";
				        }else{
				            ftp_servers = "/senterspeed/";
				        }
						
						Log.i(TAG, "filepatharraylist.size() == "+filepatharraylist);
						
						try {
						// Each file goes into the remote directory under its base name; an empty
						// list still reports upload success.
						for (int i = 0; i < filepatharraylist.size(); i++) {
							String localFullName = filepatharraylist.get(i);
							Log.i(TAG, "本地文件:"+localFullName);
							File file = new File(localFullName);
							String FileName = file.getName();
							Log.i(TAG, "获取文件的名子:"+FileName);
						
							fs.uploadFile(ftp_servers + FileName, localFullName);
						}
						} finally {
							fs.disConnection();
						}
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_FTPUPLOAD_SUCCESS);
					} else {
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_FTP_CONNECT_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_FTP_CONNECT_FAIL);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 通过ssh执行增加权限的命令
	 * 
	 * @param type
	 *            1，等待1秒后通知权限增加成功；0，等待6秒后通知删除文件
	 * @param order
	 *            要执行的命令
	 */
	public void addAuthority(final int type,final String order) {
		new Thread() {
			@Override
			public void run() {

				try {
					UnitTool.sshShell("192.168.2.201", "root", "<SSH_PASSWORD>", 22,
							"", "",
							order);

					// The wait comes before the message; a type other than 0 or 1 runs the command
					// and sends nothing.
					if (type == 1) {
						Thread.sleep(1000);
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_ADDAUTHORITY_SUCCESS);
					} else if(type == 0){
						Thread.sleep(6000);
						handler.sendEmptyMessage(SPEED_WIFIUPDATE_DELETE_FILE);
					}

				} catch (Exception e) {
					// Failures are only logged, so the caller gets no message.
					e.printStackTrace();
				}

			}
		}.start();

	}
	/**
	 * 系统检查补丁
	 */
	public void StartSystemCheck() {
		new Thread() {
			@Override
			public void run() {
				
				String remarkInfo ="";
				String senterLine = "";
				
				try {
					senterLine = UnitTool.sshShell("192.168.2.201", "root",
							"<SSH_PASSWORD>", 22, "", "",
							"cat /var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh \n");
					// When the autorun script is absent or its output contains "e2fsck", no repair
					// runs; any other output triggers the check step.
					if(senterLine.indexOf("No such file or directory")>-1||senterLine.indexOf("e2fsck")>-1){
						remarkInfo =  "该机器的系统无须做恢复处理，请放心使用.....";
					}else{
						UnitTool.sshShell_SystemCheckStep("192.168.2.201", "root",
								"<SSH_PASSWORD>", 22, "", "");
						Thread.sleep(2000);
						remarkInfo = "系统补丁修复完成....";
					}
					
					Message msg = handler.obtainMessage();
					msg.what = SPEED_WIFIUPDATE_SSH_SYSTEM_SUCCESS;
					msg.obj = remarkInfo;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					// On failure no message is sent.
					e.printStackTrace();
				}
			}
		}.start();
	}

	

	/**
	 * 执行关机指令
	 */
	public void exeShutdown() {
		new Thread() {
			@Override
			public void run() {
				try {
					UnitTool.sshShell("192.168.2.201", "root", "<SSH_PASSWORD>", 22,
							"", "", "shutdown -h now \n");
					// The success message follows a fixed 1.5-second wait after the shutdown
					// command.
					Thread.sleep(1500);
					handler.sendEmptyMessage(SPEED_WIFIUPDATE_SHUTDOWN_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Probes the board with ping and, if it answers, goes on to the port check and the FTP
	 * cleanup, all on one new thread.
	 */
	public void StartPingModelTest() {

		new Thread() {
			@Override
			public void run() {
				String pingresult = UnitTool.execShellStr("ping -c 3 "
						+ "192.168.2.201");
				// Same threshold as the server ping: two or three replies of three.
				if (pingresult.contains("3 received")
						|| pingresult.contains("2 received")) {
					handler.sendEmptyMessage(SERVER_PING_SUCCESS_COMMAND);
					checkPortIsLive();
				} else {
					handler.sendEmptyMessage(SERVER_PING_FAIL_COMMAND);
				}
				return;
			}
		}.start();

	}

	/*
	 * 验证该地址的端口是否开启
	 */
	private void checkPortIsLive() {
		try {
			// Port 22 is the SSH port the later commands use; the FTP cleanup starts only after it
			// answers.
			boolean portisLive = UnitTool.isPortUsing("192.168.2.201", 22);
			if (portisLive) {
				handler.sendEmptyMessage(SERVER_PORT_SUCCESS_COMMAND);
				// Starts another thread; this method returns without waiting for the cleanup.
				listFileAndDelete();
			} else {
				handler.sendEmptyMessage(SERVER_PORT_FAIL_COMMAND);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
