/*
 * Checks a networked device step by step, then lets the user copy its speed-test log to local
 * storage over FTP. onCreate starts a ping thread. If enough replies come back, the same thread
 * probes port 22; if that answers, a further thread logs in over FTP and lists a remote directory.
 * Each step posts a Message whose what code selects a branch in MessageHandler, which updates the
 * text views on the main thread and stops the progress dialog once a step ends or fails. The log
 * button runs an SSH copy and two FTP downloads on a worker thread and reports back through the
 * same handler.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.utils.AlertdialogUtil;
import com.ralvivan.speedtest.unifytools.utils.FTPListAllFiles;
import com.ralvivan.speedtest.unifytools.utils.ProgressDialogUtil;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.BusyBox;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class P2plusSpeedLogGetActivity extends AppRootActivity
{
  /**
   * Values for Message.what posted by the worker threads and matched one by one in
   * MessageHandler.handleMessage.
   */
  public static final int FILE_LIST_NAME_COMMAND = 1;
  public static final int MODEL_START_FAIL_COMMAND = 3;
  public static final int MODEL_START_SUCCESS_COMMAND = 2;
  public static final int SERVER_LOGGET_SUCCESS_COMMAND = 8;
  public static final int SERVER_PING_FAIL_COMMAND = 4;
  public static final int SERVER_PING_SUCCESS_COMMAND = 5;
  public static final int SERVER_PORT_FAIL_COMMAND = 7;
  public static final int SERVER_PORT_SUCCESS_COMMAND = 6;
  /**
   * Matches the sort code 69 that onBackPressed passes to createPrompDialog and that callback
   * handles as the exit confirmation.
   */
  public static final int SORT_EXIT = 69;
  public static String TAG = "P2plusSpeedCompleteActivity";
  public static boolean ifhaveQ = false;
  /**
   * 8 and 44 match the positive-button cases 8 (finish the activity) and 44 (close both dialogs)
   * in callback.
   */
  public final int SORT_FINISH = 8;
  public final int SORT_DISMISS = 44;
  public int CurrentSCREEN_state = 0;
  public Context context;
  public boolean b_nowExitting = false;
  private Handler mHandle;
  private long mExitTimeout = 0L;
  /**
   * Routes prompt dialog buttons by AlertdialogUtil.MessageSort. This class creates prompts with
   * 69 in onBackPressed and 8 for ping and port failures.
   */
  AlertdialogUtil.ButtonClickCallback callback = new AlertdialogUtil.ButtonClickCallback()
  {
    public void negativeButtonClick()
    {
      // Only sorts 69 and 195 close the prompt on cancel; any other sort returns without touching
      // the dialog.
      switch (AlertdialogUtil.MessageSort)
      {
      default: 
        return;
      case 69: 
        AlertdialogUtil.destroyPrompDialog();
        return;
      case 195:
        AlertdialogUtil.destroyPrompDialog();
      }
    }    
    
    public void positiveButtonClick()
    {
      // Any sort without its own case just closes the prompt.
      switch (AlertdialogUtil.MessageSort)
      {
      default: 
    	  AlertdialogUtil.destroyPrompDialog();
    	  break;
      // Sorts 0, 17 and 225 only mark the activity as exiting and change the progress text; they
      // neither close the prompt nor finish.
      case 0:
    	P2plusSpeedLogGetActivity.this.b_nowExitting = true;
   	    ProgressDialogUtil.changeMessage(P2plusSpeedLogGetActivity.this.getString(R.string.key_shutdowning));
	    break;
      case 8:
    	AlertdialogUtil.destroyPrompDialog(); 
    	P2plusSpeedLogGetActivity.this.finish();
    	break;

      case 17:
    	P2plusSpeedLogGetActivity.this.b_nowExitting = true;
    	ProgressDialogUtil.changeMessage(P2plusSpeedLogGetActivity.this.getString(R.string.key_shutdowning));
	    break;
	    
      // Sort 195 starts the result upload and leaves the prompt open.
      case 195:
	    SpeedTestOpenApi.upLoadSpeedTestResult();
    	break;
      
 
      case 225:
    	P2plusSpeedLogGetActivity.this.b_nowExitting = true;
    	ProgressDialogUtil.changeMessage(P2plusSpeedLogGetActivity.this.getString(R.string.key_shutdowning));
    	break;
      
      // Closes the prompt and the progress dialog, but the activity stays.
      case 44:
    	AlertdialogUtil.destroyPrompDialog();
    	ProgressDialogUtil.stopProgressDialog();
    	break;
    	
      // Exit confirmation from onBackPressed: exitTest closes the prompt and finishes the
      // activity.
      case 69:
    	P2plusSpeedLogGetActivity.this.b_nowExitting = true;
      	ProgressDialogUtil.changeMessage(P2plusSpeedLogGetActivity.this.getString(R.string.key_shutdowning));
  	    P2plusSpeedLogGetActivity.this.exitTest();
    	break;
      
      }
    }
  };
  public Activity thisActivity;
  private Views mViews;
  /**
   * backButtonClick is empty, so pressing back while a progress dialog shows does nothing from
   * this class.
   */
  ProgressDialogUtil.ProgressDialogBackButtonListener myProgressDialogBackBtLisenter = new ProgressDialogUtil.ProgressDialogBackButtonListener()
  {
    public void backButtonClick()
    {
    }
  };

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // 128 is the platform's keep-screen-on window flag, so the display stays awake during the
    // network checks.
    getWindow().addFlags(128);
    setContentView(R.layout.activity_speedlogget);
    this.context = this;
    this.thisActivity = this;
    // The handler must exist before StartPingTest, because its thread posts through mHandle. Built
    // on the main thread, it runs handleMessage there, where views may be touched.
    this.mHandle = new MessageHandler(this);
    // Views resolves its widgets in field initializers, so it has to be built after setContentView
    // or findViewById would return null.
    this.mViews = new Views();
    StartPingTest();
    // This dialog is stopped by a ping failure, a port failure or the file-list message. If the
    // FTP thread throws, it sends a failure message that also stops it.
    ProgressDialogUtil.createProgressDialog(this.context , "正在ping系统", this.myProgressDialogBackBtLisenter);
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  public void onBackPressed()
  {

    // Two presses within 2000 ms are needed to reach the exit prompt. mExitTimeout starts at 0, so
    // the first press always shows the toast. For example, presses at 0 ms and 1500 ms open the
    // prompt, but a second press at 2500 ms only shows the toast again.
    if ( ( System.currentTimeMillis() - this.mExitTimeout ) > 2000L )
    {
      Toast.makeText( this.getApplicationContext() , R.string.key_double_click_exit_test , Toast.LENGTH_SHORT).show();
      this.mExitTimeout = System.currentTimeMillis();
    }
    else
    {
      // The last argument, 69, is the sort callback uses to treat OK as confirming the exit.
      AlertdialogUtil.createPrompDialog( context , getString( R.string.key_areyousure_exit) , getString( R.string.idPrompt) , getString( R.string.idCancel) , getString( R.string.idOk) , null , this.callback , 69 );
      Log.v(TAG, "onBackPressed");
    }
  }

  /**
   * Finishes the activity; the prompt is closed first so it is not left attached to a finishing
   * window.
   */
  public synchronized void exitTest()
  {
    this.b_nowExitting = true;
    AlertdialogUtil.destroyPrompDialog();
    finish();
  }

  /**
   * Runs on its own thread and is reached only after port 22 answers. disConnection runs and the
   * list message is sent whether or not login succeeded. If an IOException is thrown, a failure
   * message is sent instead.
   */
  private void StratFTPClientFunction(){
      new Thread(){
          public void run() {
              try {
                  String ftpip = "192.168.2.201";
                  String userName = "ftpuser";
                  String password =  "FTP_PASSWORD";

                  // The same host, port and account are used again by the log-download thread in
                  // Views.
                  FTPListAllFiles myFtp = new FTPListAllFiles(true);
                  try {
                  if (myFtp.login(ftpip, 21, userName, password)){
                      String workpath = myFtp.getRootPath();

                      Log.i(TAG,"获取当前的工作空间: "+workpath);

                      Log.i(TAG,"workpath.indexOf(bpi-data) == "+workpath.indexOf("bpi-data"));
                      // A root path containing bpi-data switches to the fixed log directory; any
                      // other root lists "/".
                      if (workpath.indexOf("bpi-data") > -1){
                          workpath = "/bpi-data/senter/senterspeed/";
                      } else {
                          workpath = "/";
                      }

                      myFtp.List(workpath);
                  }
                  } finally {
                      myFtp.disConnection();
                  }

                  // Joins the names with a newline after each. For example, a and b give "a\nb\n",
                  // and an empty list gives "".
                  String tempstr = "";
                  for (String str : myFtp.arFiles){
                      tempstr = tempstr +str+"\n";
                  }

                  // Sent from the worker thread; the text view is only set when the handler runs
                  // on the main thread.
                  Message message = new Message();
                  message.obj = tempstr;
                  message.what = FILE_LIST_NAME_COMMAND;
                  mHandle.sendMessage(message);
              } catch (IOException e) {
                  e.printStackTrace();
                  Message message = new Message();
                  message.obj = "获取文件列表失败....";
                  message.what = MODEL_START_FAIL_COMMAND;
                  mHandle.sendMessage(message);
              }
          }
      }.start();

  }

  /**
   * Runs on the ping thread, not the main thread, so the blocking port probe does not stall the
   * UI.
   */
  private void checkPortIsLive(){
      String serverip = "192.168.2.201";
      try {
          // The FTP listing starts only after the success message is queued, so the port-success
          // text shows before the file list.
          if (UnitTool.isPortUsing(serverip,22)){
              Message message = new Message();
              message.obj = "22端口启动成功....";
              message.what = SERVER_PORT_SUCCESS_COMMAND;
              mHandle.sendMessage(message);
              StratFTPClientFunction();
          } else {
              Message message = new Message();
              message.obj = "22端口没有启动-->可能是系统问题....";
              message.what = SERVER_PORT_FAIL_COMMAND;
              mHandle.sendMessage(message);
          }
      } catch (Exception e) {
          // An exception here only prints its stack trace; no message is posted.
          e.printStackTrace();
      }
  }


  /**
   * Sends the ping through a shell with three packets and decides from its text output.
   */
  private void StartPingTest(){
      new Thread() {
          public void run() {

              String pingip = "192.168.2.201";
              String tempstr = "ping -c 3 "+pingip;
              String result = UnitTool.execShellStr(tempstr);
              // Passes when at least two of the three packets return. For example, output
              // containing "2 received" passes, while "1 received" fails and posts a ping failure.
              if ((result.contains("3 received")) || (result.contains("2 received"))) {
                  Message message = new Message();
                  message.obj = "系统ping通,进行下一步检测...";
                  message.what = SERVER_PING_SUCCESS_COMMAND;
                  mHandle.sendMessage(message);
                  // Runs the port probe inline on this thread, so the probe starts only after the
                  // ping result is posted.
                  checkPortIsLive();
              } else {
                  Message message = new Message();
                  message.obj = "系统没有ping通,系统没有启动....";
                  message.what = SERVER_PING_FAIL_COMMAND;
                  mHandle.sendMessage(message);
              }
          }
      }.start();

  }
  /**
   * Holds the widgets and the log button's click handling. All view access goes through
   * setFileState and setFileNameValue, which the handler calls on the main thread.
   */
  private class Views
  {
    /**
     * These initializers run before the constructor body, so the listener below always has a bound
     * button.
     */
    private Button getLogButton = (Button)P2plusSpeedLogGetActivity.this.findViewById(R.id.speed_logget_button);
    private TextView filestatetext = (TextView)P2plusSpeedLogGetActivity.this.findViewById(R.id.speed_logget_state);
    private TextView filenamelist = (TextView)P2plusSpeedLogGetActivity.this.findViewById(R.id.speed_logget_filename);
    private long noDoubleClick = 0L;

      private Views(){
          getLogButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Clicks within 1000 ms of the last accepted one are ignored, so two quick taps
                  // start only one download thread.
                  if (System.currentTimeMillis() - noDoubleClick < 1000L) {
                      return;
                  }
                  noDoubleClick = System.currentTimeMillis();
                  ProgressDialogUtil.createProgressDialog(context, "正在获取日志文件", myProgressDialogBackBtLisenter);

                  new Thread(){
                      public void run() {
                          try {

                              String pass = "SSH_PASSWORD";

                              // Copies the device's current log next to the FTP log directory as
                              // logtmp.txt before the FTP step, so both files can be downloaded
                              // below.
                              UnitTool.sshShell(
                                      "192.168.2.201",
                                      "root",
                                      pass,
                                      22,
                                      "",
                                      "",
                                      "cp /tmp/log.txt /bpi-data/senter/senterspeed/logtmp.txt \n");

                              /**
                               * 本地ftp程序下载--remote-- sdcard senterspeedlog
                               */
                              FTPListAllFiles myFtp = new FTPListAllFiles(true);

                              // isback stays false if login throws, and in that case the outer
                              // catch posts the failure message.
                              boolean isback = false;
                              String huaweiftpip = "192.168.2.201";
                              try {
                              isback = myFtp.login(huaweiftpip, 21, "ftpuser", "FTP_PASSWORD");
                              if (isback) {
                                  // One timestamp names both local files, so each log pairs with
                                  // its copy, e.g. strb + "_speedlog.txt" and strb +
                                  // "_speedlogtmp.txt".
                                  SimpleDateFormat formatB = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                                  String strb = formatB.format(Long.valueOf(System.currentTimeMillis()));

                                  Log.i(TAG,"当前时间："+strb);

                                  String workpath = myFtp.getRootPath();
                                  Log.i(TAG,"获取FTP的根目录:"+workpath);
                              // Here the fallback is "/senterspeed/", unlike "/" used by the
                              // listing thread.
                              if (workpath.indexOf("bpi-data")>-1) {
                                  workpath = "/bpi-data/senter/senterspeed/";
                              } else {
                                  workpath = "/senterspeed/";
                              }

                                  // Both downloads read from the same remote directory.
                                  // BusyBox.boardPath maps the local target under the device's
                                  // storage path.
                                  myFtp.downLoadFile(workpath ,"log.txt" , BusyBox.boardPath("/sdcard/senterspeedlog/"+strb+"_speedlog.txt"));
                                  myFtp.downLoadFile(workpath ,"logtmp.txt" , BusyBox.boardPath("/sdcard/senterspeedlog/"+strb+"_speedlogtmp.txt"));

                              String finalstr = "日志提取成功，请到/话机U盘/senterspeedlog/"+strb+"_speedlog.txt 里面查看，或者直接发给研发!";

                              // Success is posted only after both downloadLoadFile calls return
                              // without throwing.
                              Message message1 = new Message();
                              message1.obj = finalstr;
                              message1.what = SERVER_LOGGET_SUCCESS_COMMAND;
                              mHandle.sendMessage(message1);

                              } else {
                                  // A failed login posts the general failure code, which also
                                  // stops the progress dialog.
                                  Message message2 = new Message();
                                  message2.obj = "FTP登录失败，日志提取失败!";
                                  message2.what = MODEL_START_FAIL_COMMAND;
                                  mHandle.sendMessage(message2);
                              }
                              } finally {
                              myFtp.disConnection();
                              }

                          } catch ( Exception e) {
                              // Any exception from the SSH or FTP steps ends here. disConnection
                              // has already run in the finally block.
                              e.printStackTrace();
                              Message message3 = new Message();
                              message3.obj = "日志提取失败!";
                              message3.what = MODEL_START_FAIL_COMMAND;
                              mHandle.sendMessage(message3);
                          }
                      }
                  }.start();

              }
          });

      }

      public void setFileState(String message)
      {
        this.filestatetext.setText( message );
      }

      public void setFileNameValue( String message )
      {
        this.filenamelist.setText( message);
      }

  }

  /**
   * Receives every step result. It keeps its own activity reference but reaches the views through
   * the outer instance.
   */
  class MessageHandler extends Handler
  {
    private P2plusSpeedLogGetActivity activity;

    MessageHandler(P2plusSpeedLogGetActivity activity)
    {
      this.activity = activity;
    }

    /**
     * Each what code either only updates the state text, because the sequence goes on, or also
     * stops the progress dialog, because a step ended. Ping and port failures also show an OK-only
     * prompt with sort 8, whose OK finishes the activity.
     */
    public void handleMessage( Message msg )
    {
      super.handleMessage( msg );
      try
      {
        // The file-list message ends the startup sequence, so the progress dialog opened in
        // onCreate is closed here.
        if( msg.what == FILE_LIST_NAME_COMMAND) {
          String str = (String) msg.obj;
          P2plusSpeedLogGetActivity.this.mViews.setFileState("获取文件成功...");
          P2plusSpeedLogGetActivity.this.mViews.setFileNameValue(str);
          ProgressDialogUtil.stopProgressDialog();
        } else if ( msg.what == MODEL_START_SUCCESS_COMMAND )
        {
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
        } else if ( msg.what == MODEL_START_FAIL_COMMAND )
        {
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
          ProgressDialogUtil.stopProgressDialog();
        } else if ( msg.what == SERVER_PING_FAIL_COMMAND ){
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
          ProgressDialogUtil.stopProgressDialog();
          AlertdialogUtil.createPrompDialog(context, (String) msg.obj, getString(R.string.idPrompt), null, getString(R.string.idOk), null, callback, 8);

        } else if ( msg.what == SERVER_PING_SUCCESS_COMMAND ){
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
        }else if ( msg.what == SERVER_PORT_FAIL_COMMAND ){
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
          ProgressDialogUtil.stopProgressDialog();
          AlertdialogUtil.createPrompDialog(context, (String) msg.obj, getString(R.string.idPrompt), null, getString(R.string.idOk), null, callback, 8);

        }else if ( msg.what == SERVER_PORT_SUCCESS_COMMAND ){
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
        }else if ( msg.what == SERVER_LOGGET_SUCCESS_COMMAND ){
          ProgressDialogUtil.stopProgressDialog();
          P2plusSpeedLogGetActivity.this.mViews.setFileState((String) msg.obj);
        }



      }
      catch( Exception e )
      {
        // A bad msg.obj type, such as a non-String, only prints a stack trace, and the message is
        // dropped.
        e.printStackTrace();
      }
    }
  }
}
