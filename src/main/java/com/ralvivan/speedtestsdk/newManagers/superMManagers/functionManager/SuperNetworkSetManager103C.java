/*
 * Configures a module's network link: opening and closing its access point, scanning remote access
 * points, querying the remote AP connection state, applying DHCP, PPPoE, static-IP or AP settings,
 * and sending a 5G close command. Commands go out over BTChannel, while the constructor registers
 * TCPServerCallbackImpl on TcpSocketClient, whose events pass through the injected protocol to
 * MProToMangerCallback. That handler reports to the static mUiDataCallback, which each
 * callback-taking method replaces, so the last caller receives replies; the handler also stops the
 * receive thread once a command's reply is complete. openModuleAp and closeModuleAp instead read
 * their answer synchronously from writeSync.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Connections.impl.TcpSocketClient;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.DHCPBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.PPPoeBean;
import com.ralvivan.speedtestsdk.bean.netConfigTypeBean.StaticIpBean;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerFactory;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperNetworkSetManager103C implements ISuperModuleNetworkSetManager {
    private static String TAG = "SuperModuleNetworkSetManager";
    /**
     * Equals 40,000 (1000 * 40) and is used as the writeAndRve limit for both the AP scan and the
     * network setup.
     */
    private static final int SPEEDTESTTIMEOUT = 1000 * 40;
    /**
     * Static so that the static MProToMangerCallback can use it; it stays null until a scan, a
     * state query or setNetWork sets it.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback mUiDataCallback;
    private IMyProtocol mIProtocolSpeedtest = null;

    @Override
    public void setCommunicationHub() {
        TcpSocketClient.setFromChannelRevCallBack(new TCPServerCallbackImpl());

    }

    /**
     * iMyProtocol must be non-null. The TCP callback is registered first, then this manager's
     * handler is attached to the protocol so that decoded replies reach MProToMangerCallback.
     */
    public SuperNetworkSetManager103C(IMyProtocol iMyProtocol) {
        setCommunicationHub();
        mIProtocolSpeedtest = iMyProtocol;
        mIProtocolSpeedtest.setFromProtocolRevCallback(new MProToMangerCallback());
    }

    public class TCPServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int errorCode, int len, Object obj) {
            // Forwards raw TCP events unchanged into the protocol given to the constructor.
            mIProtocolSpeedtest.onNotify(what, errorCode, len, obj);
        }
    }

    @Override
    public boolean openModuleAp() throws InterruptedException {
        byte[] data3 = NewCommandGenerator.OpenAp.genCmd();
        byte[] cmdResult;
        try {
            // writeSync blocks for up to 1000 and returns the reply frame; success means byte 9
            // equals 16 (0x10). An IOException or any other value returns false, while
            // InterruptedException propagates to the caller.
            cmdResult = BTChannel.writeSync(data3, 1000);
            Log.e(TAG, "AP打开指令下发");
            if (cmdResult[9] == 16) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean closeModuleAp() throws InterruptedException {
        byte[] data3 = NewCommandGenerator.CloseAp.genCmd();
        byte[] cmdResult;
        try {
            cmdResult = BTChannel.writeSync(data3, 1000);
            Log.e(TAG, "AP打开指令下发");
            // Same as openModuleAp, except that success means byte 9 equals 32 (0x20).
            if (cmdResult[9] == 32) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiDataCallback) {
        mUiDataCallback = uiDataCallback;
        // The payload is a single zero byte. Scan results may arrive in several replies, each
        // reported on its own, until errorCode 1 stops the receive thread.
        byte[] bytes = NewCommandGenerator.ScanRemoteAp.genCmd(new byte[]{0});

        try {
            BTChannel.writeAndRve(bytes, SPEEDTESTTIMEOUT);
            // Logs byte 7 of the generated frame, which the log text labels as the command word.
            LogUtil.i(TAG, "当前命令字--->" + bytes[7]);
        } catch (IOException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225, "通讯失败");
        } catch (TimeoutException e) {
            e.printStackTrace();
            // On timeout the UI gets 225 and the receive thread is stopped. An IOException also
            // reports 225 to the UI.
            mUiDataCallback.reportState(225, "通讯超时");
            BTChannel.stopRveThread();
        }

    }


    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiDataCallback) {
        mUiDataCallback = uiDataCallback;

        byte[] bytes = NewCommandGenerator.GetRemoteApConnectState.genCmd(new byte[]{0});
        try {
            // Waits up to 2000, and the -77 reply case stops the receive thread itself; an
            // IOException is only printed, with no UI report, unlike the scan.
            BTChannel.writeAndRve(bytes, 2000);
            LogUtil.i(TAG, "当前命令字--->" + bytes[7]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225, "通讯超时");
            BTChannel.stopRveThread();
        }
    }

    @Override
    public boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiDataCallback) {
        mUiDataCallback = uiDataCallback;
        JSONObject jsonObject = new JSONObject();
        boolean b = false;
        try {
            // At most one branch runs, chosen by runtime type; a null or unmatched bean leaves the
            // object empty, yet the command is still sent.
            if (baseNetconfigurate instanceof DHCPBean) {
                jsonObject.put("networkMode", "0xC2");
                b = true;
            } else if (baseNetconfigurate instanceof PPPoeBean) {
                jsonObject.put("networkMode", "0xC3");
                jsonObject.put("pppoeName", ((PPPoeBean) baseNetconfigurate).userName);
                jsonObject.put("pppoePassword", ((PPPoeBean) baseNetconfigurate).passWord);
                b = true;
            } else if (baseNetconfigurate instanceof StaticIpBean) {
                jsonObject.put("networkMode", "0xC1");
                jsonObject.put("staticIp", ((StaticIpBean) baseNetconfigurate).IP);
                jsonObject.put("staticMask", ((StaticIpBean) baseNetconfigurate).SubnetMask);
                jsonObject.put("staticGateway", ((StaticIpBean) baseNetconfigurate).Gateway);
                jsonObject.put("staticDns", ((StaticIpBean) baseNetconfigurate).DNS);
                b = true;
            } else if (baseNetconfigurate instanceof ApConnectBean) {
                jsonObject.put("networkMode", "0xC4");
                jsonObject.put("apEssid", ((ApConnectBean) baseNetconfigurate).getApEssid());
                jsonObject.put("apPassword", ((ApConnectBean) baseNetconfigurate).getApPassword());
                jsonObject.put("apSecurityPolicy", ((ApConnectBean) baseNetconfigurate).getApSecurityPolicy());
                jsonObject.put("apFrequency", ((ApConnectBean) baseNetconfigurate).getApFrequency());
                jsonObject.put("apMac", ((ApConnectBean) baseNetconfigurate).getApMac());
                jsonObject.put("apChannel", ((ApConnectBean) baseNetconfigurate).getApChannel());
            }

            // Both Banan113 Bluetooth processes expect the fields nested under "param".
            if (SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTProgress || SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("param", jsonObject);
                jsonObject = jsonObject1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A JSONException is printed, and the object built so far is still sent.
        byte[] bytes = NewCommandGenerator.SetNetworkParamOrder.genCmd(jsonObject.toString());

        try {
            // Waits up to SPEEDTESTTIMEOUT; the -90 reply case reports the outcome and stops the
            // receive thread.
            BTChannel.writeAndRve(bytes, SPEEDTESTTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225, "通讯超时");
        }
        // True only for DHCP, PPPoE and static-IP beans. It reflects which type matched, not
        // whether the module accepted the settings; that result arrives later through the
        // callback.
        return b;
    }

    @Override
    public void closeModule5G() {
        byte[] bytes = NewCommandGenerator.Close5G.genCmd();
        try {
            // Sent without waiting for any reply, and the UI callback is not involved.
            BTChannel.writeOnly(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getConnectedRemoteApDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiDataCallback) {
    }

    /**
     * Static, so it reads the shared static mUiDataCallback and TAG rather than any instance
     * state.
     */
    private static class MProToMangerCallback extends ProToManagerCallback {
        @Override
        public void onNotify(int what, int errorCode, int extra, Object obj) {
            LogUtil.e(TAG, "Speed~~~~~~~~~~~~~~");
            // the low byte of "what" is the command word of the module's reply
            switch ((byte) what) {
                // -90 is command word 0xA6. errorCode 1 reports 114 with no message; any other
                // code reports 115 with a text chosen by that code, falling back to a generic
                // failure text.
                case -90: // network parameter setting result
                    // Each case checks for a missing UI callback before reporting.
                    if (mUiDataCallback != null) {
                        if (errorCode == 1) {
                            mUiDataCallback.reportState(114, null);
                        } else if (errorCode == 19) {
                            mUiDataCallback.reportState(115, "参数配置有误");
                        } else if (errorCode == 0x11) {
                            mUiDataCallback.reportState(115, "用户名密码错误");
                        } else if (errorCode == 0x12) {
                            mUiDataCallback.reportState(115, "网络不通");
                        } else if (errorCode == 0x10) {
                            mUiDataCallback.reportState(115, "pppoe用户名不正确");
                        } else if (errorCode == 0x13) {
                            mUiDataCallback.reportState(115, "未解析出配置参数");
                        } else if (errorCode == 0x14) {
                            mUiDataCallback.reportState(115, "系统IO错误");
                        } else if (errorCode == 0x15) {
                            mUiDataCallback.reportState(115, "pppoe登入被限制，请稍后再试");
                        } else if (errorCode == 0x16) {
                            mUiDataCallback.reportState(115, "pppoe服务端无响应");
                        } else if (errorCode == 0x17) {
                            mUiDataCallback.reportState(115, "ap身份认证错误");
                        } else {
                            mUiDataCallback.reportState(115, "网络配置失败");
                        }
                        BTChannel.stopRveThread();
                    }
                    break;
                // -79 is 0xB1, the same number as the 177 reported. Each scan reply is passed on
                // as a string, and only errorCode 1 ends the receive thread, so results can span
                // several replies.
                case -79: // remote AP scan result
                    if (mUiDataCallback != null) {
                        mUiDataCallback.reportState(177, (String) obj);
                    }
                    if (errorCode == 1) {
                        BTChannel.stopRveThread();
                        LogUtil.v(TAG, "收到的wifi线程停止");
                    }
                    LogUtil.v(TAG, "收到的wifi :-------->" + obj);
                    break;

                case -77: // remote AP connection state
                    // -77 is 0xB3, the same number as the reported 179. The receive thread is
                    // stopped before reporting; errorCode 1 maps to "ApConnected" and anything
                    // else to "ApDisConnected".
                    BTChannel.stopRveThread();
                    LogUtil.v(TAG, "收到AP的状态为" + errorCode);
                    String a = errorCode == 1 ? "ApConnected" : "ApDisConnected";
                    if (mUiDataCallback != null) {
                        mUiDataCallback.reportState(179, a);
                    }
                    break;
                // -31 is 0xE1, matching the 225 reported; unlike the other cases, this one does
                // not stop the receive thread.
                case -31: // module did not answer in time
                    if (mUiDataCallback != null) {
                        mUiDataCallback.reportState(225, "模块超时未响应");
                    }
                    break;

            }
        }
    }


}
