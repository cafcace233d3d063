/*
 * Runs speed tests and network setup on a box reached over a TCP socket, turning each request into
 * a JSON {"param": ...} command frame and passing replies back to UI callbacks. Incoming socket
 * events go through the static TCPServerCallbackImpl to the ProtocolSpeedTest instance, and the
 * protocol's reports arrive in MProToMangerCallback, which switches on a byte code and calls
 * mUiDataCallback or mUiNetSetCallback. Much of the state is static and shared: the current
 * instance, the callbacks, the send and receive timestamps, and the list of watchdog timers that
 * report a timeout. getInstance must run before the command methods, since they write through the
 * static instance's connection. After the box reports its properties, a heartbeat is sent every
 * 7000 ms, and a monitor thread reopens the connection when nothing arrives for 10000 ms.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BOX_AP.CommandGeneratorM2PBox;
import com.ralvivan.speedtestsdk.Protocols.impl.PDA_M2P.CommandGeneratorM2p;
import com.ralvivan.speedtestsdk.Protocols.impl.ProtocolSpeedTest;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager.SuperMRveResultCeil;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：与M2pBox 连接进行测速
 * 用于手机PDA与M2pBox Ap连接后，M2pBoxSpeedTestManager向手机PDA提供服务
 */

public class M2pBoxSpeedTestManager extends BaseManager {
    /**
     * Limit in milliseconds handed to every startTimer call in this class; a watchdog reports
     * "timeout" once more than 180000 ms have passed since the last command written through
     * writeToRemote.
     */
    public static int TimeOut_configNet = 180000;
	public static int TimeOut_communication=10000;
    public static String TAG = "M2pBoxSpeedTestManager";
    /**
     * 唯一实例变量
     */
    private static M2pBoxSpeedTestManager sMM2PBoxSpeedTestManager;
    /**
     * 通信服务
     */
    private TcpSocketClient mIConnection;
    private static final String IP_ADDR="192.168.2.2";
    private static final String IP_MASK="255.255.255.0";
    /**
     * Port passed to TcpSocketClient in the constructor.
     */
    private static final int PORT = 15566;
    /**
     * 协议栈，需要传给协议栈一个处理回调MProToMangerCallback
     */
    private IMyProtocol mIProtocol = null;
    private HeartBeatThread heartBeatThread;
    /**
     * Static so that closeXT, whichever instance runs it, can cancel the heartbeat timer that
     * HeartBeatThread created; non-null means heartbeats are being sent.
     */
    private static Timer heartBeatTimer;
    private static TimerTask heartBeatTask;
    private HeartBeatThreadJC heartBeatThreadJC;
    /**
     * 用于接收MODULE应答的处理回调,以TCP连接的方式
     */
    private TCPServerCallbackImpl mTcpSerCallback;
    private MProToMangerCallback mMProToMangCallback;
    /**
     * 与测速盒的通讯界面通讯时,会有多种状态
     */
    private static int INIT_0_STAGES = 0;
    /**
     * 与测速盒的通讯界面通讯时,会有多种状态
     */
    public static int INIT_1_STAGES = 1;
    /**
     * 与测速盒的通讯界面通讯时,会有多种状态
     */
    public static int i_InitSeedModleStages = INIT_0_STAGES;
    /**
     * 存储返回界面的回调，用于回调上报信息
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback mUiNetSetCallback;
    /**
     * 存储返回界面的回调，用于回调上报信息
     */
    private static SpeedTestOpenApi.UICallback mUiDataCallback;
    /**
     * 最近一次收到数据的时间
     */
    private static long currentTimelong;
    /**
     * m_timeRveInfoTime and m_timeOrderSendTime are the watchdog's clock pair: writeToRemote sets
     * both to the send time, the protocol callback resets the first to the second, and a
     * startTimer tick moves the first to the current time whenever they are equal.
     */
    private static long m_timeRveInfoTime;
    private static long m_timeOrderSendTime;
    /**
     * Last difference computed by a watchdog tick, receive stamp minus send stamp.
     */
    private static long m_timeChaCommunicateEx;
    /**
     * Taken from varievarHigh when a -87 or -88 message arrives; stays -1 until then.
     */
    public static int quyuhao = -1;
    /**
     * Loop flag for HeartBeatThreadJC; startXT sets it, and closeXT clears it when it cancels the
     * heartbeat timer.
     */
    boolean isRunJC = false;
    boolean isRunReader = false;
    boolean isRunHart = false;
    /**
     * Created in the constructor, so posted Runnables run on the thread that built the instance;
     * android.os.Handler() needs that thread to have a Looper, so getInstance must be called from
     * such a thread.
     */
    Handler handler;
    /**
     * Milliseconds of silence from the box, measured from currentTimelong, after which
     * HeartBeatThreadJC drops and reopens the connection.
     */
    long ycinterval = 10000;
    /**
     * Running watchdog timers in start order; closeTimer removes from the end, so the newest is
     * cancelled first.
     */
    static ArrayList<Timer> timerList;

    /**
     * 构造方法
     */
    public M2pBoxSpeedTestManager() {
        // timerList is static and shared by the static methods, so it is built only once and a
        // new instance keeps the running timers.
        if (timerList == null) {
            timerList = new ArrayList<Timer>();
        }
        /**
         * 设置用于接收MODULE应答的处理回调用的TCPServer
         */
        mTcpSerCallback = new TCPServerCallbackImpl();
        // Socket events go to the static TCPServerCallbackImpl, which finds the live instance
        // through sMM2PBoxSpeedTestManager rather than holding this one.
        mIConnection = new TcpSocketClient(mTcpSerCallback, PORT);
        Log.i(TAG, "mIConnection == " + mIConnection);
        Log.i(TAG, "TCP服务起");
        handler = new Handler();
        mMProToMangCallback = new MProToMangerCallback();
        // Passing mMProToMangCallback here is the only link from the protocol back to this
        // manager.
        this.mIProtocol = new ProtocolSpeedTest(mMProToMangCallback);
    }

    /**
     * Each call replaces the static instance with a new one, after stopping the old one's
     * heartbeat and closing its connection. Most methods write through
     * sMM2PBoxSpeedTestManager rather than this, so a reference from an earlier call still uses
     * the newest instance's connection.
     */
    public static BaseManager getInstance() {
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + sMM2PBoxSpeedTestManager);
        if (sMM2PBoxSpeedTestManager != null) {
            sMM2PBoxSpeedTestManager.closeXT();
            sMM2PBoxSpeedTestManager = null;
        }
        sMM2PBoxSpeedTestManager = new M2pBoxSpeedTestManager();
        Log.e("", "重新生成BananaM2plusSpeedTestManager");
        return sMM2PBoxSpeedTestManager;
    }

    /**
     * 初始化本模块
     *
     * @param uiCallback 界面回调，用于接收本模块回报给界面的数据
     */
    @Override
    public boolean initSpeedModule(SpeedTestOpenApi.UICallback uiCallback) {
        // mUiDataCallback is static, so this assignment replaces the callback seen by every
        // instance, by the static nested callback and by the watchdogs.
        this.mUiDataCallback = uiCallback;
        // 打开设备通道
        new Thread() {
            @Override
            public void run() {
                i_InitSeedModleStages = INIT_0_STAGES;
                Log.i(TAG, "通道打开");
                i_InitSeedModleStages = INIT_1_STAGES;
                //通道打开
                sMM2PBoxSpeedTestManager.mIConnection.connectRemoteDevice(null);
                Log.i(TAG, "界面回调赋值，界面可接收数据");
                //初始化接收数据时间
                m_timeRveInfoTime = m_timeOrderSendTime = System.currentTimeMillis();
                startTimer(TimeOut_configNet, 169);
            }
        }.start();
        return false;
    }
    @Override
    public boolean destroySpeedModule(int requestId) {
        mUiNetSetCallback = null;
        boolean b = false;
        try {
            // The result of write is not read; b turns true whenever no exception was thrown while
            // building or writing the stop command.
            byte[] bytes = CommandGeneratorM2PBox.stopConnectSpeetTest();
            sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
            b = true;
        } catch (Exception e) {
        }
        return b;
    }

    @Override
    public void upLoadSpeedTestResult() {
        super.upLoadSpeedTestResult();
    }

    /**
     * 配置模块网络模式，并启动网路
     *
     * @param netconfigurate DHCP模式 or PPPOE模式 or 静态模式 or AP模式
     * @return 是否发送成功
     * @throws Exception 参数构造异常
     */
    @Override
    public boolean setNetWork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws Exception {
        // Clearing the static network-set callback sends any later -90 reply to mUiDataCallback
        // instead.
        mUiNetSetCallback = null;
        boolean b = false;
        JSONObject paramj = new JSONObject();
        // Only these four bean types set networkMode; any other Netconfigurate sends a param
        // object with no fields.
        if (netconfigurate instanceof DHCPBean) {
            paramj.put("networkMode", "0xC2");
        } else if (netconfigurate instanceof PPPoeBean) {
            paramj.put("networkMode", "0xC3");
            PPPoeBean pppo = (PPPoeBean) netconfigurate;
            paramj.put("pppoeName", pppo.userName);
            paramj.put("pppoePassword", pppo.passWord);
        } else if (netconfigurate instanceof StaticIpBean) {
            paramj.put("networkMode", "0xC1");
            StaticIpBean staticIpBean = (StaticIpBean) netconfigurate;
            paramj.put("staticIp", staticIpBean.IP);
            paramj.put("staticMask", staticIpBean.SubnetMask);
            paramj.put("staticGateway", staticIpBean.Gateway);
            paramj.put("staticDns", staticIpBean.DNS);
        } else if (netconfigurate instanceof ApConnectBean) {
            //方式是AP
            paramj.put("networkMode", "0xC4");
            ApConnectBean apConnectBean = (ApConnectBean) netconfigurate;
            paramj.put("apEssid", apConnectBean.getApEssid());
            paramj.put("apPassword", apConnectBean.getApPassword());
            paramj.put("apSecurityPolicy", apConnectBean.getApSecurityPolicy());
            paramj.put("apFrequency", apConnectBean.getApFrequency());
            paramj.put("apMac", apConnectBean.getApMac());
            paramj.put("apChannel", apConnectBean.getApChannel());
        }
        // Every command body in this class has the shape {"param": {...}}, with the settings
        // nested one level down.
        JSONObject ja = new JSONObject();
        ja.put("param", paramj);
        byte[] bytes = CommandGeneratorM2PBox.GenSetNetworkParamOrder(ja.toString());
        b = writeToRemote(bytes);
        // Started after the write, so the watchdog measures from the stamp writeToRemote just set.
        startTimer(TimeOut_configNet, 166);
        return b;
    }

    /**
     * 发送升级命令
     */
    @Override
    public void updateAgency(String updateinfo) {
        mUiNetSetCallback = null;
        // Cancels the newest watchdog before a fresh one is started below, so repeated commands do
        // not pile up timers.
        closeTimer(1);
        JSONObject ja = new JSONObject();
        JSONObject paramj=new JSONObject();
        try {
            paramj.put("meid", updateinfo);
            ja.put("param", paramj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built with the CommandGeneratorM2p generator, unlike the network, sleep and time
        // commands here, which use CommandGeneratorM2PBox.
        writeToRemote(CommandGeneratorM2p.GenUpdateOrder(ja.toString()));
        startTimer(TimeOut_configNet, 12);
    }

    /**
     * 设置休眠时间
     */
    @Override
    public void setSleepTime(int time) {
        JSONObject ja = null;
        JSONObject paramj = null;
        byte[] bytes;
        try {
            ja = new JSONObject();
            paramj = new JSONObject();
            paramj.put("time", time);
            ja.put("param", paramj);
            bytes = CommandGeneratorM2PBox.GenSetSleepTimeOrder(ja.toString());
            // Writes only when the generator returned at least one byte; no watchdog is started
            // for this command.
            if (bytes != null && bytes.length > 0) {
                writeToRemote(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知模块启动测速
     *
     * @param netSpeedTestConfigBean 测速时 测速速率限制，测速流程等数据的限制
     * @return 是否发送成功
     */
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        mUiNetSetCallback = null;
        closeTimer(1);
        JSONObject paramj = new JSONObject();
        try {
            // speedTestOrder becomes the param object when it parses as JSON; otherwise the empty
            // object from above receives it under "zjparam". Example: "{\"a\":1}" gives
            // {"param":{"a":1}}, while "abc" gives {"param":{"zjparam":"abc"}}.
            paramj = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                paramj.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        JSONObject ja = new JSONObject();
        try {
            ja.put("param", paramj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the write result; the 180000 ms watchdog starts either way.
        boolean b = writeToRemote(CommandGeneratorM2p.GenStartTestOrder(ja.toString()));
        startTimer(TimeOut_configNet, 12);
        return b;
    }

    /**
     * 停止测速
     *
     * @return 是否发送停止命令成功（并不代表测速任务立即被停止）
     */
    @Override
    public boolean stopSpeedTest() {
        mUiNetSetCallback = null;
        byte[] bytes = CommandGeneratorM2PBox.GenStopSpeetTestOrder();
        // Written directly rather than through writeToRemote, so the send stamps stay as they were
        // and no watchdog is started or reset.
        boolean b = sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
        return b;
    }

    /**
     * 销毁本模块
     *
     * @return 始终返回true
     */
    @Override
    public boolean destroySpeedManager(SuperModuleConst.ProcessEnum iSpeedTestInterfaceProcess) {
        mUiNetSetCallback = null;
        // closeXT stops the heartbeat and closes the connection, and closeTimer with the list size
        // cancels every watchdog.
        closeXT();
        closeTimer(timerList.size());
        Log.e(TAG, "mBananaM2plusSpeedTestManager销毁了");
        // After this, methods that go through sMM2PBoxSpeedTestManager need a new getInstance
        // call.
        this.sMM2PBoxSpeedTestManager = null;
        mBaseManager=null;
        Log.i(TAG, "sMM2PBoxSpeedTestManager == " + sMM2PBoxSpeedTestManager);
        return true;
    }

    private void sendCurrentTime() {
        JSONObject paramj = new JSONObject();
        Date date = new Date();
        // Gives a 14-digit local time string: four digits of year, then two each for month, day,
        // hour (0-23), minute and second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = simpleDateFormat.format(date);
        JSONObject ja = new JSONObject();
        try {
            paramj.put("time", format);
            ja.put("param", paramj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called when the box sends a -63 message; going through writeToRemote also restarts the
        // watchdog clock.
        writeToRemote(CommandGeneratorM2PBox.GenCurrentTimeOrder(ja.toString()));
    }

    @Override
    public void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
        // Stored so the -79 reply, and the -77 and -31 messages, reach this callback.
        this.mUiNetSetCallback = uiCallback;
        // genCmd gets a one-byte payload of 0x00; the log reads index 7 of the frame, so the frame
        // must be at least 8 bytes long.
        byte[] bytes = NewCommandGenerator.ScanRemoteAp.genCmd(new byte[]{0x00});
        writeToRemote(bytes);
        LogUtil.i(TAG, "当前命令字--->" + bytes[7]);
        startTimer(TimeOut_configNet, 166);
    }

    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
        // Stored so the -77 reply reaches this callback as "ApConnected" or "ApDisConnected".
        this.mUiNetSetCallback = uiCallback;
        byte[] bytes = NewCommandGenerator.GetRemoteApConnectState.genCmd(new byte[]{0x00});
        writeToRemote(bytes);
        LogUtil.i(TAG, "当前命令字--->" + bytes[7]);
        startTimer(TimeOut_configNet, 166);
    }

    @Override
    public boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoUiCallback) {
        this.mUiNetSetCallback = netResultInfoUiCallback;
        // b is set for each known bean type but replaced by the write result below, so a normal
        // return reflects the send.
        boolean b = false;
        JSONObject paramj = new JSONObject();
        try {
            if (baseNetconfigurate instanceof DHCPBean) {
                paramj.put("networkMode", "0xC2");
                b = true;
            } else if (baseNetconfigurate instanceof PPPoeBean) {
                paramj.put("networkMode", "0xC3");
                paramj.put("pppoeName", ((PPPoeBean) baseNetconfigurate).userName);
                paramj.put("pppoePassword", ((PPPoeBean) baseNetconfigurate).passWord);
                b = true;
            } else if (baseNetconfigurate instanceof StaticIpBean) {
                paramj.put("networkMode", "0xC1");
                paramj.put("staticIp", ((StaticIpBean) baseNetconfigurate).IP);
                paramj.put("staticMask", ((StaticIpBean) baseNetconfigurate).SubnetMask);
                paramj.put("staticGateway", ((StaticIpBean) baseNetconfigurate).Gateway);
                paramj.put("staticDns", ((StaticIpBean) baseNetconfigurate).DNS);
                b = true;
            } else if (baseNetconfigurate instanceof ApConnectBean) {
                //方式是AP
                paramj.put("networkMode", "0xC4");
                paramj.put("apEssid", ((ApConnectBean) baseNetconfigurate).getApEssid());
                paramj.put("apPassword", ((ApConnectBean) baseNetconfigurate).getApPassword());
                paramj.put("apSecurityPolicy", ((ApConnectBean) baseNetconfigurate).getApSecurityPolicy());
                paramj.put("apFrequency", ((ApConnectBean) baseNetconfigurate).getApFrequency());
                paramj.put("apMac", ((ApConnectBean) baseNetconfigurate).getApMac());
                paramj.put("apChannel", ((ApConnectBean) baseNetconfigurate).getApChannel());
            }
            JSONObject ja = new JSONObject();
            ja.put("param", paramj);
            byte[] bytes = CommandGeneratorM2PBox.GenSetNetworkParamOrder(ja.toString());
            b = writeToRemote(bytes);
            startTimer(TimeOut_configNet, 166);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 专属的，向发送命令层发送字节数组
     *
     * @param bytes 要发送的命令
     */
    private boolean writeToRemote(byte[] bytes) {
        // Uses the current static instance's connection even when called through an older
        // reference.
        boolean b = sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
        m_timeOrderSendTime = System.currentTimeMillis();
        // Making the two stamps equal tells the next watchdog tick to measure from this send.
        m_timeRveInfoTime = m_timeOrderSendTime;
        return b;
    }

    /**
     * 回调类对象：TCP协议栈的状态回调,实现IConnectionServerCallback接口,供协议栈使用
     */
    public static class TCPServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int varievar, int varievarHigh, int varievarLow, Object object) {
            // Event 180 is answered at once with a 115 result report and a 180 test report, and is
            // not forwarded to the protocol.
            if (varievar == 180) {
                mUiDataCallback.speedTestResultReport(115, null);
                mUiDataCallback.ReportTest(180, "与测速盒子断开连接");
                return;
            }
            if (sMM2PBoxSpeedTestManager != null) {
                Log.e(TAG, "mBananaM2plusSpeedTestManager不为空");
                if (sMM2PBoxSpeedTestManager.mIProtocol != null) {
                    Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol不是空的");
                } else {
                    Log.e(TAG, "sMM2PBoxSpeedTestManager.mIProtocol是空的");
                }
                // Every other event goes to the current instance's protocol; if no instance
                // exists, it is only logged.
                sMM2PBoxSpeedTestManager.mIProtocol.onNotify(varievar, varievarHigh, varievarLow, object);
            } else {
                Log.e(TAG, "mBananaM2plusSpeedTestManager是空的");
            }
        }
    }

    /**
     * 回调类对象：协议栈向本管理器上报数据
     */
    public class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int varievar, int varievarHigh, int varievarLow, Object object) {
            Log.e(TAG, "arg1 == " + varievarHigh
                    + "arg2 == "
                    + varievarLow);
            // Any message from the protocol resets the receive stamp to the send stamp and stamps
            // currentTimelong, which keeps HeartBeatThreadJC from reconnecting; the watchdog limit
            // is still counted from the last send.
            m_timeRveInfoTime = m_timeOrderSendTime;
            currentTimelong = System.currentTimeMillis();
            // The cast keeps the low 8 bits as a signed byte, so codes above 127 show up as
            // negatives: an incoming 169 becomes 169 - 256 = -87, and 166 becomes -90.
            switch ((byte) varievar) {
                case 46:
                    closeTimer(1);
                    String nocLevel = "未知异常";
                    // varievarHigh values 0 to 5 pick a message, and any other value keeps "未知异常";
                    // every outcome is reported with code 17.
                    switch (varievarHigh) {
                        case 0:
                            nocLevel = "无须升级";
                            break;
                        case 1:
                            nocLevel = "升级成功";
                            break;
                        case 2:
                            nocLevel = "连不上服务器";
                            break;
                        case 3:
                            nocLevel = "服务器无响应";
                            break;
                        case 4:
                            nocLevel = "下载文件异常";
                            break;
                        case 5:
                            nocLevel = "服务端响应异常";
                            break;
                    }
                    mUiDataCallback.ReportTest(17, nocLevel);
                    break;
                case 0:
                    mUiDataCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    Log.e(TAG, "告诉界面升级");
                    closeTimer(1);
                    break;
                case -87:
                    //收到模块的相关属性
                    if (mUiDataCallback != null) {
                        quyuhao = varievarHigh;
                        SuperMRveResultCeil.MySpeedModuleProperty property = (SuperMRveResultCeil.MySpeedModuleProperty) object;
                        mUiDataCallback.speedModulePropertyReport(property);
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }
                    try {
                        // Waits 600 ms on the callback's thread before starting the heartbeat;
                        // startXT does nothing while a heartbeat thread is held, so repeated -87
                        // messages start it only once.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startXT();
                    break;
                case -88:
                    //收到测速结果
                    closeTimer(1);
                    if (mUiDataCallback != null) {
                        quyuhao = varievarHigh;
                        SpeedTestResultBean speedTestResultBean = (SpeedTestResultBean) object;
                        SpeedTestOpenApi.SpeedTestResult speedTestResult = speedTestResultBean.translateToApiSpeedTestResult(speedTestResultBean);
                        // The result is reported with code 168 after the newest watchdog is
                        // cancelled; the UI is skipped when no data callback is set.
                        mUiDataCallback.speedTestResultReport(168, speedTestResult);
                        LogUtil.v(TAG, "收到区域号：" + quyuhao);
                    }
                    break;
                case 62:
                    //收到错误时的回调信息
                    closeTimer(1);
                    // Reports both codes joined by a dash, e.g. high 3 and low 7 give "3-7".
                    mUiDataCallback.ReportTest(227, varievarHigh + "-" + varievarLow);
                    break;
                case 43:
                    closeTimer(1);
                    mUiDataCallback.ReportTest(43, "" + varievarHigh);
                    break;
                case -90:
                    closeTimer(1);
                    // Routed to the network-set callback when scanRemoteApSignal,
                    // getRemoteApConnectState or the two-argument setNetWork stored one; the other
                    // command methods set it to null, and the reply then goes to mUiDataCallback
                    // with the same codes.
                    if (mUiNetSetCallback != null) {
                        // A value of 1 gives code 114 with no text; 19, 17 and 18 give code 115
                        // with a specific message; any other value gives 115 with a generic one.
                        if (varievarHigh == 1) {
                            mUiNetSetCallback.reportState(114, null);
                        } else if (varievarHigh == 19) {//19参数配置有误
                            mUiNetSetCallback.reportState(115, "参数配置有误");
                        } else if (varievarHigh == 17) {//17PPPoE 的登陆信息有误
                            mUiNetSetCallback.reportState(115, "用户名密码错误");
                        } else if (varievarHigh == 18) {//18网络不通
                            mUiNetSetCallback.reportState(115, "网络不通");
                        } else {
                            mUiNetSetCallback.reportState(115, "网络配置失败");
                        }
                    } else {
                        if (varievarHigh == 1) {
                            mUiDataCallback.ReportTest(114, null);
                        } else if (varievarHigh == 19) {//19参数配置有误
                            mUiDataCallback.ReportTest(115, "参数配置有误");
                        } else if (varievarHigh == 17) {//17PPPoE 的登陆信息有误
                            mUiDataCallback.ReportTest(115, "用户名密码错误");
                        } else if (varievarHigh == 18) {//18网络不通
                            mUiDataCallback.ReportTest(115, "网络不通");
                        } else {
                            mUiDataCallback.ReportTest(115, "网络配置失败");
                        }
                    }
                    break;
                case -63:
                    sendCurrentTime();
                    break;
                case -79:
                    // This case and the next two report through mUiNetSetCallback with no null
                    // check, so they rely on one having been stored.
                    mUiNetSetCallback.reportState(177, (String) object);
                    LogUtil.v(TAG, "收到的wifi :-------->" + object);
                    break;
                case -77:
                    LogUtil.v(TAG, "收到AP的状态为" + varievarHigh);
                    String state = (varievarHigh == 1) ? "ApConnected" : "ApDisConnected";
                    mUiNetSetCallback.reportState(179, state);
                    break;
                case -31:
                    mUiNetSetCallback.reportState(225, "模块超时未响应");
                    break;
                case 12:
                    SpeedTestResultBean resultBean = (SpeedTestResultBean) object;
                    SpeedTestOpenApi.SpeedTestResult testResult = resultBean.translateToApiSpeedTestResult(resultBean);
                    mUiDataCallback.speedTestResultReport(varievarHigh, testResult);
                    // A zero varievarHigh leaves the newest watchdog running; any other value
                    // cancels it.
                    if (varievarHigh != 0) {
                        closeTimer(1);
                    }
                    break;
            }
        }
    }

    /**
     * Each call adds a new Timer whose task runs at once and then every 1000 ms; calls without a
     * matching closeTimer leave several watchdogs running together.
     */
    public static synchronized void startTimer(final int maxtime, final int cmd) {
        Timer timer = new Timer();
        timerList.add(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "计时器计时");
                // When the stamps are equal, just after a send or a message, the receive stamp
                // moves to now; later ticks leave it there.
                if (m_timeRveInfoTime == m_timeOrderSendTime) {
                    m_timeRveInfoTime = System.currentTimeMillis();
                }
                m_timeChaCommunicateEx = m_timeRveInfoTime - m_timeOrderSendTime;
                // The second test fires once more than maxtime ms have passed since the last send,
                // whatever arrived since. Example: maxtime 180000, send at T, a tick at T+181000
                // gives 181000 > 180000, so the newest watchdog is cancelled and "timeout" is
                // reported with code 225.
                if (m_timeChaCommunicateEx >= maxtime || (System.currentTimeMillis() - m_timeOrderSendTime) > maxtime) {
                    closeTimer(1);
                    mUiDataCallback.ReportTest(225, "timeout");
                }
            }
        }, 0, 1000);
    }

    /**
     * Cancels and purges timesize timers from the end of timerList, newest first; with an empty
     * list it does nothing.
     */
    public static synchronized void closeTimer(int timesize) {
        if (timerList.size() > 0) {
            Log.v(TAG, "计时器关闭");
            for (int i = 0; i < timesize; i++) {
                timerList.get(timerList.size() - 1).cancel();
                timerList.get(timerList.size() - 1).purge();
                timerList.remove(timerList.size() - 1);
            }
        }
    }

    public void startXT() {
        // Starts the monitor thread and the heartbeat thread as a pair, and only when no heartbeat
        // thread is held.
        if (sMM2PBoxSpeedTestManager.heartBeatThread == null) {
            sMM2PBoxSpeedTestManager.heartBeatThread = new M2pBoxSpeedTestManager.HeartBeatThread();
            sMM2PBoxSpeedTestManager.heartBeatThreadJC = new M2pBoxSpeedTestManager.HeartBeatThreadJC();
            sMM2PBoxSpeedTestManager.heartBeatThreadJC.start();
            isRunJC = true;
            sMM2PBoxSpeedTestManager.heartBeatThread.start();
        }
    }

    public void closeXT() {
        // Cancelling the static heartBeatTimer stops heartbeats; isRunJC is cleared only in this
        // branch.
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
            isRunJC = false;
        }
        if (sMM2PBoxSpeedTestManager.heartBeatThreadJC != null) {
            // Interrupting ends HeartBeatThreadJC's loop; clearing both fields lets startXT start
            // a new pair later.
            sMM2PBoxSpeedTestManager.heartBeatThreadJC.interrupt();
            sMM2PBoxSpeedTestManager.heartBeatThreadJC.isAlive();
            sMM2PBoxSpeedTestManager.heartBeatThreadJC = null;
        }
        if (sMM2PBoxSpeedTestManager.heartBeatThread != null) {
            sMM2PBoxSpeedTestManager.heartBeatThread.interrupt();
            sMM2PBoxSpeedTestManager.heartBeatThread.isAlive();
            sMM2PBoxSpeedTestManager.heartBeatThread = null;
        }
        // Closes the current static instance's connection; getInstance calls this before replacing
        // the instance, so the old one's connection is closed.
        sMM2PBoxSpeedTestManager.mIConnection.close();
        System.gc();
    }

    private class HeartBeatThread extends Thread {
        @Override
        public void run() {
            // The thread only creates the timer and then ends; sending goes on in the Timer's own
            // thread, kept in the static field so closeXT can cancel it.
            heartBeatTimer = new Timer();
            heartBeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendOrder();
                }
            };
            // Sends a heartbeat at once and then every 7000 ms.
            heartBeatTimer.schedule(heartBeatTask, 0, 7000);
        }
    }

    /**
     * 监控是否接收到数据，超时则重连
     */
    private class HeartBeatThreadJC extends Thread {
        @Override
        public void run() {
            // startXT is called from the -87 message handler, which stamps currentTimelong first,
            // so the first check never sees an unset time.
            while (isRunJC && !isInterrupted()) {
                try {
                    // Example: last message at T; a check after T+10000 sees more than ycinterval
                    // and reopens the connection.
                    if ((System.currentTimeMillis() - currentTimelong) > ycinterval) {
                        if (sMM2PBoxSpeedTestManager.mIConnection != null) {
                            sMM2PBoxSpeedTestManager.mIConnection.close();
                            // closeXT interrupts this thread, so the continue returns to the loop
                            // test, which then ends the loop; the reconnect runs later through
                            // handler.
                            closeXT();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sMM2PBoxSpeedTestManager.mIConnection.connectToServer();
                                }
                            });
                            continue;
                        }
                        // Reached only when there is no connection to reopen.
                        break;
                    }
                } catch (Exception e) {
                    Log.i(TAG, "出现异常，跳出循环->" + e.getMessage());
                    // Any exception ends monitoring, reports code 225 with "Ap disconnect" and
                    // cancels the newest watchdog.
                    mUiDataCallback.ReportTest(225, "Ap disconnect");
                    closeTimer(1);
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Writes directly rather than through writeToRemote, so heartbeats never move the watchdog
     * stamps. Exceptions are caught because an uncaught one in a TimerTask ends the Timer's thread
     * and stops all later heartbeats.
     */
    private void sendOrder() {
        try {
            byte[] bytes = CommandGeneratorM2PBox.GenXTSpeetTestOrder();
            sMM2PBoxSpeedTestManager.mIConnection.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handConnect() {
        LogUtil.d(TAG, "连接服务端");
        // Goes through the current static instance, so it reconnects the newest connection.
        sMM2PBoxSpeedTestManager.mIConnection.connectToServer();
    }
}
