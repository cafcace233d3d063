/*
 * Drives a speed-test module over BTChannel: it sends network-setup, start, stop and update
 * commands, and turns the module's asynchronous replies into UICallback reports. Incoming data
 * flows from BTChannel to BTServerCallbackImpl, then to the IMyProtocol given to the constructor,
 * then to MProToMangerCallback, which switches on the message type. writeAndRve waits up to the
 * given timeout, and each reply case that finishes a command calls BTChannel.stopRveThread. The UI
 * callback, the last-built instance and regionNo are static, so all instances share them and the
 * most recent constructor's values win.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedManager116 implements ISuperMSpeedManager {

    /**
     * Wait limits in milliseconds passed to BTChannel: 4 s for stop, 90 s for a speed test, and 40
     * s for network setup and for updateAgency.
     */
    private static final int STOPSPEEDTESTTIMEOUT = 4000;
    private static final int SPEEDTESTTIMEOUT = 90000;
    private static final int SETNETTIMEOUT = 40000;

    /**
     * Set by each constructor; case -63 of the static reply callback uses it to reach
     * sendCurrentTime.
     */
    private static SpeedManager116 mSpeedManager;

    private static String TAG = "SpeedManager116";

    /**
     * Read and cleared in case -88: while true, the next -88 reply is reported as powerOffReport
     * instead of as a final result.
     */
    private static boolean specialFlagForOnuExitSendStopOrder;

    private IMyProtocol mIProtocolSpeedtest = null;
    private static SpeedTestOpenApi.UICallback mUiDataCallback;

    /**
     * Stays -1 until a -87 reply stores messageParam1 here; stopSpeedTest refuses to send while it
     * is -1, and also returns false for 310000.
     */
    public static int regionNo = -1;

    /**
     * setCommunicationHub runs first and registers the channel forwarder; that forwarder reads
     * mIProtocolSpeedtest only when a notification arrives, and the field is assigned on the next
     * line.
     */
    public SpeedManager116(IMyProtocol iMyProtocol, SpeedTestOpenApi.UICallback uiCallback) {
        setCommunicationHub();
        mIProtocolSpeedtest = iMyProtocol;
        // Routes parsed replies to MProToMangerCallback, which reads the static fields set in this
        // constructor.
        mIProtocolSpeedtest.setFromProtocolRevCallback(new MProToMangerCallback());
        mUiDataCallback = uiCallback;
        mSpeedManager = this;
    }

    @Override
    public void setCommunicationHub() {
        //设置数据通信中心的callback
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
    }

    @Override
    public boolean setNetWork(SpeedTestOpenApi.Netconfigurate netconfigurate) {
        boolean flag = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // networkMode is sent as hex text: 0xC2 for DHCP, 0xC3 for PPPoE with user name and
            // password, and 0xC1 for static IP with address, mask, gateway and DNS.
            if (netconfigurate instanceof DHCPBean) {
                jsonObject.put("networkMode", "0xC2");

            } else if (netconfigurate instanceof PPPoeBean) {
                jsonObject.put("networkMode", "0xC3");
                jsonObject.put("pppoeName", ((PPPoeBean) netconfigurate).userName);
                jsonObject.put("pppoePassword", ((PPPoeBean) netconfigurate).passWord);

            } else if (netconfigurate instanceof StaticIpBean) {
                jsonObject.put("networkMode", "0xC1");
                jsonObject.put("staticIp", ((StaticIpBean) netconfigurate).IP);
                jsonObject.put("staticMask", ((StaticIpBean) netconfigurate).SubnetMask);
                jsonObject.put("staticGateway", ((StaticIpBean) netconfigurate).Gateway);
                jsonObject.put("staticDns", ((StaticIpBean) netconfigurate).DNS);

            } else {
                flag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }

        try {
            // This blocks for up to 40 s. A timeout reports code 225 to the UI, while an
            // IOException makes the method return false.
            BTChannel.writeAndRve(NewCommandGenerator.SetNetworkParamOrder.genCmd(jsonObject.toString()), SETNETTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.ReportTest(225, "通讯超时");
        }
        return flag;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        // If parsing fails, this empty object is kept, because the failed constructor never
        // assigns.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
        } catch (JSONException e) {
            try {
                e.printStackTrace();
                // Text that is not a JSON object is wrapped, so "abc" is sent as
                // {"zjparam":"abc"}.
                jsonObject.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Unlike setNetWork, a timeout here returns false after reporting 225.
            BTChannel.writeAndRve(NewCommandGenerator.StartSpeedTest.genCmd(jsonObject.toString()), SPEEDTESTTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.ReportTest(225, "通讯超时");
            return false;
        }
        return true;
    }

    @Override
    public boolean stopSpeedTest() {
        // -1 means no -87 property reply has arrived yet, so 226 is reported and nothing is sent;
        // 310000 returns false with no report.
        if (regionNo == -1) {
            mUiDataCallback.ReportTest(226, "协议未获有效匹配");
            return false;
        } else if (regionNo == 310000) {
            return false;
        }
        byte[] order = NewCommandGenerator.StopSpeedTestOrder.genCmd();
        try {
            BTChannel.writeAndRve(order, STOPSPEEDTESTTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.ReportTest(225, "通讯超时");
        }

        return true;
    }

    @Override
    public void updateAgency() {
        // Uses the 40 s network-setup limit; an IOException is only logged, and the caller gets no
        // result.
        byte[] order = NewCommandGenerator.SuperModulUpdateOrder.genCmd();
        try {
            BTChannel.writeAndRve(order, SETNETTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.ReportTest(225, "通讯超时");
        }
    }

    /**
     * Cases are compared after casting to byte, so messageType 225 (0xE1) matches -31; cases 62,
     * 46 and 12 are non-negative bytes. The class is static, so it can use only the static fields,
     * which is why it reaches sendCurrentTime through mSpeedManager.
     */
    private static class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {
            LogUtil.e(TAG, "Speed~~~~~~~~~~~~~~");
            switch ((byte) messageType) {
                case -31://模块超时未响应
                    mUiDataCallback.ReportTest(225, "模块超时未响应");
                    break;

                case -95:
                    break;

                case -90://网络配置结果
                    if (mUiDataCallback == null) {
                        break;
                    }
                    // messageParam1 of 1 reports success as 114; 17, 18 and 19 each pick a
                    // specific 115 message, and any other value a generic one. The receive thread
                    // is stopped in every case.
                    if (messageParam1 == 1) {
                        mUiDataCallback.ReportTest(114, null);
                    } else if (messageParam1 == 19) {
                        mUiDataCallback.ReportTest(115, "参数配置有误");
                    } else if (messageParam1 == 17) {
                        mUiDataCallback.ReportTest(115, "用户名密码错误");
                    } else if (messageParam1 == 18) {
                        mUiDataCallback.ReportTest(115, "网络不通");
                    } else {
                        mUiDataCallback.ReportTest(115, "网络配置失败");
                    }
                    BTChannel.stopRveThread();
                    break;

                case -88://掉电应答包
                    if (mUiDataCallback == null) {//服务已断开
                        break;
                    }
                    if (specialFlagForOnuExitSendStopOrder) {//onu模块断电时自动发停止指令调用
                        specialFlagForOnuExitSendStopOrder = false;
                        mUiDataCallback.powerOffReport();
                    } else {
                        // object must be a SpeedTestResultBean here; it is converted to the API
                        // result and reported under code 168.
                        SpeedTestResultBean testResultBean = (SpeedTestResultBean) object;
                        SpeedTestOpenApi.SpeedTestResult speedTestResult = testResultBean.translateToApiSpeedTestResult(testResultBean);
                        mUiDataCallback.speedTestResultReport(168, speedTestResult);
                    }
                    BTChannel.stopRveThread();
                    break;
                case -87:
                    if (mUiDataCallback != null) {
                        // Stored only when a UI callback exists; stopSpeedTest depends on this
                        // value.
                        regionNo = messageParam1;
                        mUiDataCallback.speedModulePropertyReport((SuperMRveResultCeil.MySpeedModuleProperty) object);
                        LogUtil.v(TAG, "收到区域号：" + regionNo);
                    }
                    break;

                case 62:
                    if (mUiDataCallback == null) {
                        break;
                    }
                    BTChannel.stopRveThread();
                    // The thread is stopped first; the message is the hex of messageParam1's low
                    // byte, a hyphen, then messageParam2 in decimal.
                    mUiDataCallback.ReportTest(227, BytesTools.hexStringOf(new byte[]{(byte) messageParam1}) + "-" + messageParam2);
                    break;

                case 46:
                    if (mUiDataCallback == null) {
                        break;
                    }
                    BTChannel.stopRveThread();
                    // Reports code 17 with messageParam1 as decimal text.
                    mUiDataCallback.ReportTest(17, "" + messageParam1);
                    break;

                case 12:
                    // With no UI callback, the thread is simply stopped and nothing is reported.
                    if (mUiDataCallback == null) {
                        BTChannel.stopRveThread();
                    } else {
                        SpeedTestResultBean resultBean = (SpeedTestResultBean) object;
                        SpeedTestOpenApi.SpeedTestResult apiSpeedTestResult = resultBean.translateToApiSpeedTestResult(resultBean);
                        LogUtil.e(TAG, "准备发到界面的数据--》" + apiSpeedTestResult.speedResult);
                        LogUtil.e(TAG, "准备发到界面的数据--》" + resultBean.getCurrentSpeed() + ";" + resultBean.getDownAvgSpeed());
                        mUiDataCallback.speedTestResultReport(messageParam1, apiSpeedTestResult);
                        // A result with messageParam1 of 0 leaves the receive thread running for
                        // further results; any other value stops it.
                        if (messageParam1 != 0) {
                            BTChannel.stopRveThread();
                        }
                    }
                    break;

                case -63:
                    // Answers with the current time through writeOnly, which starts no reply wait,
                    // then stops the receive thread.
                    mSpeedManager.sendCurrentTime();
                    BTChannel.stopRveThread();
                    break;
            }
        }
    }

    @Override
    public void sendCurrentTime() {
        JSONObject jsonObject = new JSONObject();
        Date date = new Date();
        // Formats the default-time-zone time as 14 digits, from year to second, with no
        // separators.
        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final String nowString = df.format(date);
        try {
            jsonObject.put("time", nowString);
            jsonObject.put("senter", "speed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] res = NewCommandGenerator.GetCurrentTimeOrder.genCmd(jsonObject.toString());

        try {
            BTChannel.writeOnly(res);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean transparentTransfer(JSONObject jsonObject) {
        // Not supported here: it always returns false and sends nothing.
        return false;
    }

    /**
     * Non-static, so it forwards to this instance's protocol; each constructor installs a new one.
     */
    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int i, int i1, int i2, Object o) {
            mIProtocolSpeedtest.onNotify(i, i1, i2, o);
        }

    }

    @Override
    public void sendMeid() {

    }
}
