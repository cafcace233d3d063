/*
 * Drives a speed-test board over a serial port: it powers the board, sends JSON-wrapped orders
 * built by CommandGeneratorM2p, and turns the board's replies into UI callback reports. Bytes from
 * SerialPortServer go through SerialServerCallbackImpl to the ProtocolSpeedTest object, which
 * calls MProToMangerCallback to dispatch each message code. A one-second watchdog timer, started
 * after most orders, reports code 225 when too much time passes after the last write, and most
 * replies close it. Much state is static and shared with the callbacks; initSpeedModule has to run
 * before destroySpeedModule, because mSystemOper is assigned only in its thread.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.SerialPortServer;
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
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.TelephoneUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：这是M2plusONU的测速管理器
 */

public class BananaM2plusONUSpeedTestManager extends BaseManager {

    private static final String TAG = "BananaM2plusONUSpeedTestManager";
    /**
     * Set by the countdown thread once the power-off wait ends and polled by checkCountDown;
     * destroySpeedModule clears it after countDown returns, so a value left from an earlier
     * shutdown cannot end the current wait.
     */
    public boolean countDownflag = false;
    private MProToMangerCallback mMProToMangCallback;
    private IMyProtocol mIProtocol = null;
    private SerialPortServer mIConnection;

    private SerialServerCallbackImpl mSerialPortServerCallback;
    /**
     * Replaced on each getInstance call and read by the static serial callback and the timer task,
     * so the newest instance receives all serial data and timeout interrupts.
     */
    private static BananaM2plusONUSpeedTestManager mBananaM2plusONUSpeedTestManager;
    /**
     * Static so the static timer task can report timeouts; it is set in initSpeedModule and never
     * cleared in this class.
     */
    private static SpeedTestOpenApi.UICallback mUiDataCallback;

    /**
     * Limits in milliseconds, compared with the time since the last write: 70*1000 = 70000 ms for
     * transparent orders, and 180*1000 = 180000 ms for init, network setup, start and stop.
     */
    public static int TimeOut_communication = 70*1000;
    public static int TimeOut_configNet = 180*1000;

    /**
     * Time of the latest write; each timer tick subtracts it from the current time, and
     * writeToRemote resets it, so any write restarts a running timeout.
     */
    private static long m_timeOrderSendTime;
    private static long m_timeRveInfoTime;
    private static long m_timeChaCommunicateEx;

    private SystemOper mSystemOper;
    /**
     * Holds only the most recent timer; the order methods call closeTimer before startTimer so
     * this field refers to the one running timer.
     */
    private static Timer timer;

    public BananaM2plusONUSpeedTestManager() throws IOException {
        mSerialPortServerCallback = new SerialServerCallbackImpl();
        mIConnection = new SerialPortServer(mSerialPortServerCallback);
        mMProToMangCallback = new MProToMangerCallback();
        mIProtocol = new ProtocolSpeedTest(mMProToMangCallback);
    }


    //创建接口初始调用该方法，每次都重新生成实例
    public static BaseManager getInstance() throws IOException {
        // The earlier instance is simply dropped; a fresh serial server and protocol object are
        // built on every call, and the static field points at the new one.
        if (mBananaM2plusONUSpeedTestManager != null) {
            mBananaM2plusONUSpeedTestManager = null;
        }
        mBananaM2plusONUSpeedTestManager = new BananaM2plusONUSpeedTestManager();
        LogUtil.e(TAG, "原来没有重新生成mBananaM2plusONUSpeedTestManager");

        return mBananaM2plusONUSpeedTestManager;
    }


    //初始化测速模块：给测速板上电并打开串口，返回的信息用回调的方式
    @Override
    public boolean initSpeedModule(SpeedTestOpenApi.UICallback callback) {
        // Returns false at once; the board's properties arrive later through
        // speedModulePropertyReport, and power-up plus port opening run on a separate thread so
        // the caller is not blocked.
        mUiDataCallback = callback;

        //开启一个线程 让初始化和读取串口线程 分离
        new Thread() {
            public void run() {
                mSystemOper = SystemOper.getInstance();
                LogUtil.v(TAG,"给猫加电，串口打开");
                //给猫上电
                mSystemOper.RouterPowerOn();
                mSystemOper.gpioCpu2On();
                GatherReporter.getInstance().reportSt327SpeedTestInit();

                //上电后停100毫秒再操作串口
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtil.v(TAG,"串口打开，开始接收串口过来数据");
                //打开串口，实时接收测速板的信息
                mIConnection.connectRemoteDevice(mSystemOper);
                LogUtil.v(TAG,"界面回调赋值，界面可接收数据");

                m_timeOrderSendTime = System.currentTimeMillis();
                m_timeRveInfoTime = m_timeOrderSendTime;

                // This waits up to 180000 ms for the module property report, and code -87 closes
                // the timer. The clock is set first: the timer's first tick runs at once.
                startTimer(TimeOut_configNet,169);
            }
        }.start();

        return false;
    }

    //区域号，收到模块属性后赋值，-1表示还没收到
    public static int quyuhao = -1;


    //通过串口对外传透传指令，写指令之后开启超时计时
    @Override
    public boolean transparentTransfer(JSONObject param) {
        // The previous watchdog is cancelled first so only this order's timer can report a
        // timeout; the caller's object is nested as {"param": param}, and the method returns false
        // whatever the write gives.
        closeTimer();
        //包装参数
        JSONObject substance = new JSONObject();
        try {
            substance.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        byte[] command = CommandGeneratorM2p.GenTransparentTransferOrder(substance.toString());
        writeToRemote(command);
        startTimer(TimeOut_communication,12);
        return false;
    }

    @Override
    public void upLoadSpeedTestResult() {
        super.upLoadSpeedTestResult();
    }

    //通过串口对外传网络配置指令，按DHCP、PPPoE、静态IP分别组装参数
    @Override
    public boolean setNetWork(SpeedTestOpenApi.Netconfigurate mNetconfigurate) throws Exception {
        // The timer task interrupts the receive thread on a timeout, and this call restarts that
        // thread before a new order is written.
        mIConnection.reStartRevSplitRevThread();
        closeTimer();

        //包装参数
        JSONObject substance = new JSONObject();

        // A StaticIpBean, for example, yields {"param":{"networkMode":"0xC1","staticIp":...}}; a
        // bean of any other type leaves the inner object empty, so {"param":{}} is sent. A
        // JSONException from put is not caught here and leaves through the throws clause.
        if (mNetconfigurate instanceof DHCPBean) {
            substance.put("networkMode", "0xC2");
        } else if (mNetconfigurate instanceof PPPoeBean) {
            //networkMode : 网络协议类型    0xC3 表示为PPPoE
            substance.put("networkMode", "0xC3");
            substance.put("pppoeName", ((PPPoeBean) mNetconfigurate).userName);
            substance.put("pppoePassword", ((PPPoeBean) mNetconfigurate).passWord);
        } else if (mNetconfigurate instanceof StaticIpBean) {
            substance.put("networkMode", "0xC1");
            substance.put("staticIp", ((StaticIpBean) mNetconfigurate).IP);
            substance.put("staticMask", ((StaticIpBean) mNetconfigurate).SubnetMask);
            substance.put("staticGateway", ((StaticIpBean) mNetconfigurate).Gateway);
            substance.put("staticDns", ((StaticIpBean) mNetconfigurate).DNS);
        }


        //包装参数   {"param":json格式}
        JSONObject json = new JSONObject();
        json.put("param", substance);


        byte[] command = CommandGeneratorM2p.GenSetNetworkParamOrder(json.toString());
        boolean b = writeToRemote(command);
        // The 180000 ms limit counts from this write; a -90 reply closes the timer and reports 114
        // when arg1 is 1, or 115 otherwise.
        startTimer(TimeOut_configNet,166);
        return b;
    }

    //通过串口对外传开始测速指令
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        mIConnection.reStartRevSplitRevThread();
        closeTimer();
        JSONObject command = new JSONObject();
        JSONObject json = new JSONObject();

        // speedTestOrder is used as a JSON object when it parses; otherwise the raw text is kept
        // under "zjparam" in the still-empty object. For example {"a":1} is sent as
        // {"param":{"a":1}}, while plain text abc becomes {"param":{"zjparam":"abc"}}.
        try {
            //获取测试指令
            command = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
        } catch (JSONException e1) {
            e1.printStackTrace();
            //此处加的 是 对于内部格式同事，传建的是自己的测速指令段
            try {
                command.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        try {
            //包装参数
            json.put("param", command);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] orderStartTest = CommandGeneratorM2p.GenStartTestOrder(json.toString());
        boolean b = writeToRemote(orderStartTest);
        // Code 12 messages with arg1 0 leave this timer running, so if only such progress arrives
        // and nothing is written for 180000 ms after the start order, a timeout is reported.
        startTimer(TimeOut_configNet,12);
        return b;
    }

    //通过串口对外传指令，直接写停止指令进去
    @Override
    public boolean stopSpeedTest() {
        // Cancels any running watchdog before the stop order is written.
        closeTimer();
        byte[] bytes = CommandGeneratorM2p.GenStopSpeetTestOrder();
        // This writes through writeToRemote, so the timeout below counts from this stop order.
        boolean b = writeToRemote(bytes);
        startTimer(TimeOut_configNet,12);
        return b;
    }


    //测速计算结束,断开结束
    //关闭串口连接，所有资源销毁
    @Override
    public boolean destroySpeedModule(int time) {
        //串口写指令，告诉测速板要断电
        countDown(10);
        // The order matters: countDown sends the power-off order and waits 2 s while the port is
        // still open; only then is the port closed and the flag cleared, and checkCountDown waits
        // for the countdown thread before power is cut. While quyuhao is still -1 both steps
        // return at once, so power goes off right after the disconnect.
        mIConnection.disconnectRemoteDevice();
        countDownflag = false;
        closeTimer();
        checkCountDown(10);
        mSystemOper.RouterPowerOff();
        mSystemOper.gpioCpu2Off();
        LogUtil.e(TAG,"倒计时到时，断电");
        mUiDataCallback.powerOffReport();
        ProtocolSpeedTest.mIProtocol = null;
        GatherReporter.getInstance().reportSt327SpeedTestStop();
        return true;
    }

    /**
     * Does nothing until a module property report has set quyuhao. Otherwise it writes the
     * power-off order, starts a thread that sleeps totaltime - 2 one-second steps and then sets
     * countDownflag, and blocks the caller for 2000 ms. With totaltime 10 the flag is set about 8
     * s after the call, so about 6 s remain for checkCountDown after this returns. Being
     * synchronized, two callers on one instance cannot overlap their writes and 2 s waits here.
     */
    public synchronized void countDown(final int totaltime) {
        if (quyuhao == -1) {
            return;
        }
        //写数据进去
        byte[] bytes = CommandGeneratorM2p.GenPowerOffOrder();
        writeToRemote(bytes);


        new Thread() {
            @Override
            public void run() {

                int temp = 0;
                while (temp < totaltime - 2) {
                    temp++;
                    LogUtil.e(TAG, "计时" + temp + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                countDownflag = true;
                LogUtil.e(TAG, "计时时间到，可以断电");
            }
        }.start();
        //延长两秒钟准备工作 猫发消息到集中器，2秒延时在放行
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls countDownflag once a second for at most timeout checks, returning as soon as it is
     * true; with timeout 10 it waits at most about 10 s, which covers the 8 s countdown started by
     * countDown(10). It skips the wait under the same quyuhao == -1 condition as countDown, when
     * no countdown thread exists.
     */
    public void checkCountDown(int timeout) {
        if (quyuhao == -1) {
            return;
        }
        int temp = 0;
        while (!countDownflag && temp < timeout) {
            temp++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the static instance that SerialServerCallbackImpl and the timer task dereference, so
     * it belongs after destroySpeedModule has stopped the timer and closed the port.
     */
    @Override
    public boolean destroySpeedManager(SuperModuleConst.ProcessEnum mProcessOfGathereV) {
        mBananaM2plusONUSpeedTestManager = null;
        mBaseManager = null;
        LogUtil.e(TAG, "mBananaM2plusONUSpeedTestManager销毁了");
        return true;
    }


    /*
     * 向远程服务器发送当前时间
     * {"param":json格式}
     * 时间格式   ：年月日时分秒拼成一个字符串，如20151023174130
     */
    private void sendCurrentTime() {
        //包装参数
        JSONObject json = new JSONObject();

        // Sent in reply to message code -63; the pattern gives 14 digits with a 24-hour hour field
        // in the default time zone. Because it goes through writeToRemote, it also restarts the
        // clock of any running watchdog.
        String timeNow = "";
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        timeNow = simpleDateFormat.format(date);
        {
            JSONObject jsonSub = new JSONObject();

            try {
                jsonSub.put("time", timeNow);
                json.put("param", jsonSub);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        byte[] bys = CommandGeneratorM2p.GenCurrentTimeOrder(json.toString());
        writeToRemote(bys);
    }


    //向远程服务器发送本机IMEI，{"param":{"meid":...}}
    private void sendMeid() {
        //包装参数
        JSONObject json = new JSONObject();


        {
            JSONObject jsonSub = new JSONObject();

            try {
                // Sent in reply to message code 14; the IMEI from TelephoneUtil goes under the key
                // "meid", and like every write it resets the watchdog clock.
                String imei = TelephoneUtil.getIMEI();
                jsonSub.put("meid", imei);
                json.put("param", jsonSub);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        byte[] bys = CommandGeneratorM2p.GenMeidOrder(json.toString());
        writeToRemote(bys);
    }



    /**
     * Both timestamps are set after the write whether or not it succeeded, so a failed write still
     * restarts the timeout count; the write result is returned unchanged.
     */
    private boolean writeToRemote(byte[] write) {

        boolean b = mIConnection.write(write);
        m_timeOrderSendTime = System.currentTimeMillis();
        m_timeRveInfoTime = m_timeOrderSendTime;
        return b;
    }
    /******************************************** 计时器代码部分 *****************************************/

    /**
     * Timer定时器
     */
    public static void startTimer(final int maxtime, final int priConfig) {
        // Each tick, at once and then every 1000 ms, measures time since the last write; with
        // maxtime 70000 and no further writes, about the 71st tick finds 70000 ms or more, reports
        // 225 with "timeout", interrupts the receive thread and cancels itself. The priConfig
        // switch does not change that outcome. A new timer is stored in the static field without
        // cancelling the one already there.
        final Timer current = new Timer();
        timer = current;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.v(TAG, "计时器计时");
                m_timeRveInfoTime = System.currentTimeMillis();

                m_timeChaCommunicateEx = m_timeRveInfoTime - m_timeOrderSendTime;
                if (m_timeChaCommunicateEx >= maxtime) {
                    mUiDataCallback.ReportTest(225,"timeout");
                        switch (priConfig) {
                            case 12:
                                break;
                            case 168:
                                break;
                            case 166:
                                break;
                            case 169:
                                break;
                            case 127:
                                break;

                        }
                    mBananaM2plusONUSpeedTestManager.mIConnection.interruptRevSplitRevThread();
                    // Cancelling the local Timer stops this tick loop even if the static field now
                    // holds a newer timer; the static reference stays set until closeTimer, where
                    // a repeat cancel has no effect.
                    current.cancel();
                }
            }
        };
        //不延迟，每秒执行一次
        current.schedule(timerTask, 0, 1000);
    }

    /**
     * 关闭定时器
     */
    public static void closeTimer() {
        // With no timer stored it does nothing; otherwise it cancels and purges the current timer
        // and leaves the field null until the next startTimer.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


/*******************************************************************************串口实例化，接口实现**********************************/

    //串口回调实现类，把收到的数据交给协议层解析
    public static class SerialServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // Forwards every serial event to the protocol object of the newest instance, which
            // parses it and calls back into MProToMangerCallback.
            mBananaM2plusONUSpeedTestManager.mIProtocol.onNotify(what, arg1, arg2, obj);
        }
    }

    //协议实现类，用于协议通用部分实现，其中实现收到数据后调用回调接口的回调事件，通过解析协议分发对应的处理
    public class MProToMangerCallback extends ProToManagerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            // The cast keeps only the low 8 bits of what, so what=169 and what=-87 both reach case
            // -87.
            switch ((byte) what) {

                case -87:
                    /*收到数据，停止定时器，该数据实际上是初始化回调，收到数据后要把数据回调到回调接口中*/
                    closeTimer();
                    if (mUiDataCallback != null) {
                        // The region number is stored only when a UI callback exists; countDown
                        // and checkCountDown stay inactive while it is -1.
                        quyuhao = arg1;
                        mUiDataCallback.speedModulePropertyReport((SuperMRveResultCeil.MySpeedModuleProperty) obj);
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }
                    break;

                case -88:
                    /*收到测速结果，回调到回调接口中后停止定时器*/
                    if (mUiDataCallback != null) {
                        SpeedTestResultBean bean = (SpeedTestResultBean) obj;
                        SpeedTestOpenApi.SpeedTestResult result = bean.translateToApiSpeedTestResult(bean);
                        // The final result is reported with code 168, and the timer is closed only
                        // when a UI callback exists.
                        mUiDataCallback.speedTestResultReport(168, result);
                        closeTimer();
                    }
                    break;
                case -90:
                    //网络配置结果
                    closeTimer();
                    // arg1 1 reports success as 114; 19, 17 and 18 give specific 115 messages, and
                    // any other value a generic 115 failure.
                    if (arg1 == 1) {
                        mUiDataCallback.ReportTest(114,null);
                    } else if (arg1 == 19) {
                        mUiDataCallback.ReportTest(115,"参数配置有误");
                    } else if (arg1 == 17) {
                        mUiDataCallback.ReportTest(115,"用户名密码错误");
                    } else if (arg1 == 18) {
                        mUiDataCallback.ReportTest(115,"网络不通");
                    } else {
                        mUiDataCallback.ReportTest(115,"网络配置失败");
                    }
                    break;
                case -63:
                    sendCurrentTime();
                    break;
                case -91:
                    //错误信息回调
                    closeTimer();
                    mUiDataCallback.ReportTest(116, (String) obj);

                    break;

                case 5:
                    //json格式异常
                    closeTimer();
                    mUiDataCallback.ReportTest(5, "json格式异常");
                    break;

                case 0:
                    //版本信息，提示界面升级
                    mUiDataCallback.ReportTest(0,"发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    LogUtil.e(TAG, "告诉界面升级");
                    closeTimer();
                    break;

                case 12:
                    //测速过程中的结果，arg1不为0时停止定时器
                    {
                        SpeedTestResultBean bean = (SpeedTestResultBean) obj;
                        SpeedTestOpenApi.SpeedTestResult result = bean.translateToApiSpeedTestResult(bean);
                        // arg1 is passed on as the report code; for example arg1 0 reports an
                        // intermediate result and keeps the watchdog running, while any non-zero
                        // value also closes it.
                        mUiDataCallback.speedTestResultReport(arg1, result);
                        if (arg1 != 0) {
                            closeTimer();
                        }
                    }
                    break;

                case 14:
                    sendMeid();
                    break;

            }
        }
    }

}
