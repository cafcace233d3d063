/*
 * Drives an external speed-test module over a local TCP link: it powers the module, gives the
 * network card a fixed address, opens a TCP server, and then sends JSON commands built by
 * CommandGeneratorM2p. Incoming data reaches TCPServerCallbackImpl, which passes it to the
 * protocol object. The protocol calls back MProToMangerCallback, which switches on the command
 * type, usually closes the watchdog timer, and reports to the UI callback. Most state is static
 * and shared: the UI callback, the current manager, the timer, the send time and the init stage.
 * initSpeedModule must reach its second stage before destroySpeedModule can power the module off.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketServer;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.support.gather.GatherReporter;
import com.ralvivan.support.netmanage.NCardManager;
import com.ralvivan.support.netmanage.NICCannotOpen;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.BytesTools;
import com.ralvivan.support.util.JsonUtil;
import com.ralvivan.support.util.TelephoneUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BananaM2plusSpeedTestManager extends BaseManager {
    /**
     * Used by every log call, including those from the static nested callback and the timer task.
     */
    public static  String TAG = BananaM2plusSpeedTestManager.class.getSimpleName();
    /**
     * Created in the constructor and cleared on power-off; TCPServerCallbackImpl forwards data
     * only while this is non-null.
     */
    private IMyProtocol mIProtocol = null;
    /**
     * Field initializers run in textual order, so this is set before the TcpSocketServer
     * initializer further down receives it.
     */
    private  TCPServerCallbackImpl mTcpSerCallback = new TCPServerCallbackImpl();

    //ip and port
    private static final String IP_ADDR = "192.168.2.2";//服务器地址
    /**
     * Port the TcpSocketServer listens on.
     */
    private static final int PORT = 15566;//服务器端口
    private static final String IP_MASK = "255.255.255.0";
    /**
     * Set by initSpeedModule and read by every report path, including the static timer task.
     */
    private static SpeedTestOpenApi.UICallback mUiDataCallback = null;
    /**
     * The manager TCPServerCallbackImpl forwards to; each getInstance call replaces it.
     */
    private static BananaM2plusSpeedTestManager mBananaM2plusSpeedTestManager = null;



    //事务超时标志
    public static boolean ifTimeOuteFlag = false;
    //服务器监听时间
    private static long m_timeRveInfoTime = 0;
    //发送命令时候的时间
    private static long m_timeOrderSendTime = 0;
    //时间差
    private static long m_timeChaCommunicateEx = 0;
    //事务时间时间差
    public static int TimeOut_configNet = 90000;
    /**
     * Both timeouts are in milliseconds, because startTimer compares them with a difference of
     * currentTimeMillis values; 90000 means 90 s with no command sent.
     */
    public static int TimeOut_communication = 90000;
    /**
     * Set on the init thread; destroySpeedModule cuts power only when this is non-null.
     */
    private SystemOper mSystemOper;


    /**
     * The only watchdog closeTimer can cancel; each startTimer call overwrites it.
     */
    private static Timer timer;
    private static int INIT_0_STAGES = 0;
    public static int INIT_1_STAGES = 1;
    /**
     * Stays -1 until a 0xA9 report stores its status here; until then countDown and checkCountDown
     * return at once.
     */
    public static int quyuhao = -1;
    /**
     * Stage 0 covers the time before and during power-up; stage 1 is set just before the TCP
     * server opens.
     */
    public static int i_InitSeedModleStages = INIT_0_STAGES;

    /**
     * 构造实例
     */
    public static BaseManager getInstance() throws IOException {
        //创建模拟管理器
        if (mBananaM2plusSpeedTestManager != null)
            mBananaM2plusSpeedTestManager= null;
        // Each call builds a new manager and makes it the forwarding target, so an earlier manager
        // stops receiving TCP data.
        mBananaM2plusSpeedTestManager = new BananaM2plusSpeedTestManager();
        LogUtil.e("","重新生成BananaM2plusSpeedTestManager");
        return mBananaM2plusSpeedTestManager;
    }

    /**
     * Static, so it has no enclosing instance and reaches the protocol through the static current
     * manager instead.
     */
    public static class TCPServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int type, int status, int detail, Object data) {
            if (mBananaM2plusSpeedTestManager != null) {
                LogUtil.e(TAG, "mBananaM2plusSpeedTestManager不为空");
                if (mBananaM2plusSpeedTestManager.mIProtocol != null) {
                    LogUtil.e(TAG, "mBananaM2plusSpeedTestManager.mIProtocol不是空的");
                } else {
                    LogUtil.e(TAG, "mBananaM2plusSpeedTestManager.mIProtocol是空的");
                }
            } else {
                LogUtil.e(TAG, "mBananaM2plusSpeedTestManager是空的");
            }
            // When either object is missing, the notification is dropped after the logging above.
            if (mBananaM2plusSpeedTestManager != null && mBananaM2plusSpeedTestManager.mIProtocol != null) {
                mBananaM2plusSpeedTestManager.mIProtocol.onNotify(type, status, detail, data);
            }
        }
    }

    private MProToMangerCallback mMProToMangCallback;

    public class MProToMangerCallback extends ProToManagerCallback {


        @Override
        public void onNotify(int type, int status, int detail, Object data) {
            // The type is cut to a byte, so case labels are byte casts; for example type 166
            // becomes -90 and matches (byte) 0xA6.
            switch ((byte) type) {
                // Network-setup reply: status 1 reports code 114; statuses 17, 18 and 19 report
                // code 115 with their own message; any other status reports 115 with a general
                // message.
                case (byte) 0xA6: {
                    //网络配置反馈
                    closeTimer();
                    if (status == 1) {
                        mUiDataCallback.ReportTest(114, null);
                    } else if (status == 19) {
                        mUiDataCallback.ReportTest(115, "参数配置有误");
                    } else if (status == 17) {
                        mUiDataCallback.ReportTest(115, "用户名密码错误");
                    } else if (status == 18) {
                        mUiDataCallback.ReportTest(115, "网络不通");
                    } else {
                        mUiDataCallback.ReportTest(115, "网络配置失败");
                    }

                }
                break;
                case (byte) 0x2E: {
                    //升级结果反馈
                    closeTimer();
                    // Statuses outside 0 to 5 keep this default text; every status is reported
                    // with code 17.
                    String descripe = "未知异常";
                    switch (status) {
                        case 0: {
                            descripe = "无须升级";
                        }
                        break;
                        case 1: {
                            descripe = "升级成功";
                        }
                        break;
                        case 2: {
                            descripe = "连不上服务器";
                        }
                        break;
                        case 3: {
                            descripe = "服务器无响应";
                        }
                        break;
                        case 4: {
                            descripe = "下载文件异常";
                        }
                        break;
                        case 5: {
                            descripe = "服务端响应异常";
                        }
                        break;
                    }
                    mUiDataCallback.ReportTest(17, descripe);

                }
                break;

                // The timer is closed only after the UI has been told.
                case 0x00: {
                    //通知升级版本
                    mUiDataCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.e(TAG, "告诉界面升级");
                    closeTimer();//升级提示开始就关闭计时器
                }
                break;
                case 0x05: {
                    //Json字符串解析失败
                    closeTimer();
                    mUiDataCallback.ReportTest(5,
                            "json格式异常");

                }
                break;
                // data must be a SpeedTestResultBean. A status of 0 leaves the watchdog running
                // for further results; any other status, such as 3, is reported and then closes
                // it.
                case 0x0C: {
                    //测速命令反馈
                    SpeedTestResultBean bean = (SpeedTestResultBean) data;
                    SpeedTestOpenApi.SpeedTestResult result = bean.translateToApiSpeedTestResult(bean);
                    mUiDataCallback.speedTestResultReport(status, result);
                    LogUtil.e(TAG, "准备发到界面的数据--》" + JsonUtil.objToString(data));
                    if (status != 0) {
                        closeTimer();
                    }
                }
                break;
                // The module asks for the device identifier; sendMeid replies and restarts the
                // watchdog clock without closing the timer.
                case 0x0E: {
                    //请求meid
                    sendMeid();
                }
                break;
                // Storing the status enables the power-off countdown in countDown and
                // checkCountDown.
                case (byte) 0xA9:
                    closeTimer();
                    if (mUiDataCallback != null) {
                        quyuhao = status;
                        mUiDataCallback.speedModulePropertyReport((SuperMRveResultCeil.MySpeedModuleProperty) data);//传递给测速UI
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }

                    break;
                case 0x3E:
                    //json错误
                    closeTimer();
                    // The report text is the status byte in hex, a dash, then the detail number.
                    mUiDataCallback.ReportTest(227,
                            BytesTools.hexStringOf(new byte[]{(byte) status}) + "-" + detail);
                    Log.e(TAG, "收到json错误");
                    break;
                // The module asks for the clock; the reply goes out through sendCurrentTime.
                case (byte) 0xC1://time
                    sendCurrentTime();
                    break;
                case (byte) 0xA5:
                    closeTimer();
                    mUiDataCallback.ReportTest(116, (String) data);
                    break;

                // Reported with the fixed code 168 whatever the status; the timer closes only when
                // a UI callback exists.
                case (byte) 0xA8:
                    if (mUiDataCallback != null) {
                        SpeedTestResultBean bean = (SpeedTestResultBean) data;
                        SpeedTestOpenApi.SpeedTestResult result = bean.translateToApiSpeedTestResult(bean);

                        mUiDataCallback.speedTestResultReport(168, result);
                        closeTimer();
                    }
                    break;
            }
        }
    }


    /**
     * The field initializers, including the TCP server, have already run before this body creates
     * the protocol.
     */
    public BananaM2plusSpeedTestManager() throws IOException {
        LogUtil.v(TAG, "TCP服务起");
        mMProToMangCallback = new MProToMangerCallback();
        mIProtocol = new ProtocolSpeedTest(mMProToMangCallback);
    }


    /**
     * Built at construction but opened only by the init thread through connectRemoteDevice.
     */
    private TcpSocketServer mIConnection = new TcpSocketServer(mTcpSerCallback, PORT);



    /**
     * Returns false at once; the power-up, the address setup and the server start happen on a
     * background thread.
     */
    @Override
    public boolean initSpeedModule(SpeedTestOpenApi.UICallback UICall) {
        mUiDataCallback = UICall;
        powerUpStarted = true;
        //异步初始化执行材料
        new Thread() {
            public void run() {
                // The module is powered and CPU2 switched off, and then there is a 2 s wait before
                // the network card is set up.
                mSystemOper = SystemOper.getInstance();  //给测速模块加电 并且连CPU2断开
                i_InitSeedModleStages = INIT_0_STAGES;
                LogUtil.v(TAG, "给测速模块加电");
                GatherReporter.getInstance().reportSt327SpeedTestInit(); //校准属性上报一下
                mSystemOper.RouterPowerOn();
                mSystemOper.gpioCpu2Off();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    // On SDK 21 and later a gateway and two DNS servers are set too; older
                    // versions get only the address and mask.
                    if (Build.VERSION.SDK_INT >= 21) {
                        NCardManager.staticIp(IP_ADDR, IP_MASK, "192.168.2.1", "114.114.114.114", "8.8.8.8");//给网管配置ip  第一次加电先给网关发包
                    } else if (Build.VERSION.SDK_INT < 21) {
                        NCardManager.staticIp(IP_ADDR, IP_MASK, null, null, null);//给网管配置ip  第一次加电先给网关发包
                    }
                } catch (NICCannotOpen e) {
                    e.printStackTrace();
                }
                // If the card still has no IP, setup is retried once. Thread.interrupted also
                // clears the interrupt flag.
                if (TextUtils.isEmpty((StNetMnger.getNCardProp().getIP()))) {
                    if (!Thread.interrupted())  //上次网络没配置成功则重试一次
                        try {
                            if (Build.VERSION.SDK_INT >= 21) {
                                NCardManager.staticIp(IP_ADDR, IP_MASK, "192.168.2.1", "114.114.114.114", "8.8.8.8");//给网管配置ip  第一次加电先给网关发包
                            } else if (Build.VERSION.SDK_INT < 21) {
                                NCardManager.staticIp(IP_ADDR, IP_MASK, null, null, null);//给网管配置ip  第一次加电先给网关发包
                            }
                        } catch (NICCannotOpen e) {
                            e.printStackTrace();
                        }
                }
                LogUtil.v(TAG, "通道打开");
                // destroySpeedModule waits for this stage change before it powers down.
                i_InitSeedModleStages = INIT_1_STAGES;//给测速模块加电结束 然后才能透传！
                mIConnection.connectRemoteDevice(null);
                LogUtil.v(TAG, "界面回调赋值，界面可接收数据");
                // Both times are reset so the watchdog counts from the moment the server opens.
                m_timeRveInfoTime = (m_timeOrderSendTime = System.currentTimeMillis());
                startTimer(TimeOut_configNet, 169);
            }
        }.start();

        return false;
    }


    /**
     * 传递时间给模块
     */
    private void sendCurrentTime() {
        // Sends {"param":{"time":...}} with the local time as 14 digits in the pattern
        // yyyyMMddHHmmss.
        JSONObject jsonObject = new JSONObject();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNowStr = sdf.format(date);
        JSONObject sendObj = new JSONObject();

        try {
            jsonObject.put("time", dateNowStr);
            sendObj.put("param", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeToRemote(CommandGeneratorM2p.GenCurrentTimeOrder(sendObj.toString()));

    }

    /**
     * Every send moves the send time to now, which restarts the watchdog's count; the write result
     * is returned unchanged.
     */
    private boolean writeToRemote(byte[] bytes) {
        boolean ifSendOk = mIConnection.write(bytes);
        m_timeRveInfoTime = (m_timeOrderSendTime = System.currentTimeMillis());
        return ifSendOk;
    }

    /**
     * 发送meid
     */
    private void sendMeid() {

        // Uses the same {"param":{...}} shape, with the value from TelephoneUtil.getIMEI under
        // "meid".
        JSONObject jsonObject = new JSONObject();
        JSONObject sendObj = new JSONObject();
        String meid = TelephoneUtil.getIMEI();
        try {
            jsonObject.put("meid", meid);
            sendObj.put("param", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeToRemote(CommandGeneratorM2p.GenMeidOrder(sendObj.toString()));
    }

    /**
     * Closes the watchdog and sends the power-off command. A background thread then waits
     * totaltime-2 seconds and sets countDownflag, while the caller blocks for 2 s. With 8 the
     * thread sleeps 6 s, so about 8 s pass in all.
     */
    public synchronized void  countDown(final int totaltime) {
        if(quyuhao==-1)
            return;
        byte[]bytes = CommandGeneratorM2p.GenPowerOffOrder();
        closeTimer();//关闭通道里的超时定时器
        writeToRemote(bytes);//发送断电命令
        new Thread() {
            public void run() {
                int countDown = 0;
                while (countDown < (totaltime-2)) {
                    countDown++;
                    LogUtil.e(TAG, "计时" + countDown + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                countDownflag =  true;
                LogUtil.e(TAG, "计时时间到，可以断电");
            }
        }.start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
    public boolean countDownflag = false;
    /**
     * Set by initSpeedModule and cleared once destroySpeedModule has powered the module off, so
     * destroySpeedModule waits only for a power-up that is under way.
     */
    private volatile boolean powerUpStarted;

    /**
     * Polls once a second until countDownflag is set or totaltime seconds have passed; with 8 the
     * wait is at most 8 s.
     */
    public void checkCountDown(int totaltime) {
        if(quyuhao==-1)
            return;
        int countDown = 0;
        while (!countDownflag) {
            if(countDown>=totaltime)
                break;
            countDown++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }
    }

    @Override
    public boolean destroySpeedModule(int diaoDian) throws IOException {
        boolean reslut = false;
        // Cleared first, so checkCountDown waits on this call's countdown and not an earlier one.
        countDownflag = false;
        closeTimer();//来个终极定时器 以防万一
        // A destroy that arrives during power-up sleeps in 500 ms steps until stage 1. It does not
        // wait when no power-up has been started.
        if (i_InitSeedModleStages == INIT_0_STAGES)
            //刚进界面停调用 就无法加电 此时需要等一等加电
            while (powerUpStarted && i_InitSeedModleStages == INIT_0_STAGES){
                try {
                    Thread.sleep(500);
                    LogUtil.e(TAG, "等待硬件初始化完成");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        if (i_InitSeedModleStages == INIT_1_STAGES) {
            // Sends the power-off command, starts the countdown, and then closes the TCP link.
            countDown(8);
            mIConnection.disconnectRemoteDevice();

            closeTimer();//来个终极定时器 以防万一

            // When diaoDian is 1, the network card stays enabled.
            if (diaoDian != 1) {
                NCardManager.NCardDisable();
            }
            if(mSystemOper!=null){
                // Waits for the countdown before cutting power, and then drops the server,
                // callback and protocol references.
                checkCountDown(8);
                LogUtil.v(TAG, "给测速模块断电");
                mSystemOper.RouterPowerOff();
                mIConnection =null;
                mTcpSerCallback = null;
                mIProtocol =null;
                ProtocolSpeedTest.mIProtocol = null;
                LogUtil.e(TAG, "倒计时到时，断电");
            }
            i_InitSeedModleStages = INIT_0_STAGES;
            powerUpStarted = false;
            // powerOffReport and a true result come only from this branch; in stage 0 the method
            // returns false.
            mUiDataCallback.powerOffReport();//关电完成的回调
            reslut = true;
        }
        // Sent in both cases, whether power was cut or not.
        GatherReporter.getInstance().reportSt327SpeedTestStop();//校准属性上报一下
        return reslut;
    }

    @Override
    public boolean transparentTransfer(JSONObject jsonObject) {
        // Replaces any running watchdog with one sized by TimeOut_communication, since a JSON
        // reply is expected next.
        closeTimer();//关闭别的计时器，设置新的计时器 下次来的是命令返回JSON
        JSONObject jsonObjectRoot = new JSONObject();//存放param 外壳
        try {
            jsonObjectRoot.put("param", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] orderBytes = CommandGeneratorM2p.GenTransparentTransferOrder(jsonObjectRoot.toString());
        writeToRemote(orderBytes);
        startTimer(TimeOut_communication, 12);
        // Returns false whatever the write result was.
        return false;
    }

    @Override
    public void upLoadSpeedTestResult() {
        // Adds nothing to BaseManager's behaviour.
        super.upLoadSpeedTestResult();
    }

     @Override
     public void updateAgency() {
         // Sends an update order with the device identifier in the param wrapper, then watches it
         // with the TimeOut_configNet limit.
         closeTimer();//来个终极定时器 以防万一
         JSONObject json = new JSONObject();
         JSONObject jsonObjectRoot = new JSONObject();

         String meid = TelephoneUtil.getIMEI();
         try {
             json.put("meid", meid);
             jsonObjectRoot.put("param", json);

         } catch (JSONException e1) {
             e1.printStackTrace();
         }

         byte[] bs = CommandGeneratorM2p.GenUpdateOrder(jsonObjectRoot.toString());
         writeToRemote(bs);
        startTimer(TimeOut_configNet, 12);
     }
    @Override
    public boolean setNetWork(final SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        closeTimer();//来个终极定时器 以防万一
        // Other Netconfigurate types send an empty param object. JSONException from put is passed
        // on through the throws clause.
        JSONObject json = new JSONObject();
        //设置网络
        if (netconfigurate instanceof DHCPBean) {
            json.put("networkMode", "0xC2");
        } else if (netconfigurate instanceof PPPoeBean) {
            json.put("networkMode", "0xC3");
            PPPoeBean pPPoeBean = (PPPoeBean) netconfigurate;
            json.put("pppoeName", pPPoeBean.userName);
            json.put("pppoePassword", pPPoeBean.passWord);

        } else if (netconfigurate instanceof StaticIpBean) {
            json.put("networkMode", "0xC1");
            StaticIpBean staticIpBean = (StaticIpBean) netconfigurate;
            json.put("staticIp", staticIpBean.IP);
            json.put("staticMask", staticIpBean.SubnetMask);
            json.put("staticGateway", staticIpBean.Gateway);
            json.put("staticDns", staticIpBean.DNS);
        }
        JSONObject jsonObjectRoot = new JSONObject();
        jsonObjectRoot.put("param", json);
        boolean ifSendOk = writeToRemote(CommandGeneratorM2p.GenSetNetworkParamOrder(jsonObjectRoot.toString()));
        // Fixed 60 s limit for this order.
        startTimer(1000 * 60, 166);
        return ifSendOk;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        closeTimer();//来个终极定时器 以防万一
        JSONObject json = new JSONObject();
        JSONObject jsonObjectRoot = new JSONObject();
        try {
            try {
                // speedTestOrder is used as the param object when it parses as JSON; otherwise it
                // is sent as a string, so "abc" becomes {"param":{"zjparam":"abc"}}.
                json = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                json.put("zjparam", netSpeedTestConfigBean.speedTestOrder);//传递参数
            }
            jsonObjectRoot.put("param", json);//存放param 外壳
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean ifSendOk = writeToRemote(CommandGeneratorM2p.GenStartTestOrder(jsonObjectRoot.toString()));
        startTimer(TimeOut_configNet, 12);
        return ifSendOk;
    }

    @Override
    public boolean stopSpeedTest() {
        closeTimer();//来个终极定时器 以防万一
        // The stop order has no JSON body; the watchdog then waits for the reply.
        byte[] orderBytes = CommandGeneratorM2p.GenStopSpeetTestOrder();
        boolean ifSendOk = writeToRemote(orderBytes);
        startTimer(TimeOut_configNet, 12);//启动计时
        return ifSendOk;
    }


    @Override
    public boolean destroySpeedManager(SuperModuleConst.ProcessEnum pe) {
        LogUtil.e(TAG,"mBananaM2plusSpeedTestManager销毁了");
        mBananaM2plusSpeedTestManager= null;
        mBaseManager = null;
        return true;
    }


    /**
     * 时间定时器，超过指定时间无通讯则上报超时
     */
    public static void startTimer(final int Time, final int flag) {
        // Each call makes a new Timer whose task runs at once and then every 1000 ms. The task
        // keeps its own Timer in current so it can cancel itself even after the timer field has
        // been replaced.
        final Timer current = new Timer();
        timer = current;
        ifTimeOuteFlag = false;

        TimerTask task = new TimerTask() {
            public void run() {
                LogUtil.v(TAG, "计时器计时");
                m_timeRveInfoTime = System.currentTimeMillis();
                m_timeChaCommunicateEx = m_timeRveInfoTime - m_timeOrderSendTime;
                // Fires once: for a Time of 90000 and a send at t, the first tick at or after t+90
                // s sets the flag, cancels its timer and reports code 225.
                if (!ifTimeOuteFlag && m_timeChaCommunicateEx >= Time) {
                    ifTimeOuteFlag = true;
                    LogUtil.e(TAG, "通讯超时");
                    current.cancel();
                    //异常1层
                    mUiDataCallback.ReportTest(225, "timeout");
                }
            }
        };
        current.schedule(task, 0, 1000);
    }




    /**
     * Cancels and purges the current watchdog, then nulls it so a second call does nothing.
     */
    public static void closeTimer() {
        try {
            if (timer != null) {
                LogUtil.v(TAG, "计时器关闭");
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch(NullPointerException e){}

    }


}
