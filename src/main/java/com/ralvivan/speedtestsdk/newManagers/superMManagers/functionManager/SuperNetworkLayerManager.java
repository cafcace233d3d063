/*
 * Sends network-layer diagnostic commands (ping, ifconfig, route, traceroute) to a module as JSON
 * command frames over the Bluetooth channel, and routes the module's replies back to a UI
 * callback. Replies travel from BTChannel to BtServerCallbackImpl, then to the ProtocolNetTestVer1
 * instance, then to MProToMangerCallbackNet, which picks the result method by command word. Each
 * start method first stores its callback in the shared static field, so only the most recent
 * caller receives replies. The reply handler also ends the wait that the send began: stopReadOnly
 * for ping, stopRveThread for the others.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolNetTestVer1;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newManagers.superMManagers.SuperManagerFactory;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.GigaMNetworkLayerTestApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperNetworkLayerManager implements ISuperNetworkLayerManager {

    public static final String TAG = "SuperNetworkLayerManager";
    private IMyProtocol mIProtocolNetTestVer = null;
    /**
     * Static so that the static nested MProToMangerCallbackNet can reach it; every start method
     * overwrites it, and it stays null until the first start call.
     */
    public static GigaMNetworkLayerTestApi.NetLayerTestResultCallBack mNetTestUiCallback;

    public SuperNetworkLayerManager() {
        // Wiring happens here, so a manager can receive as soon as it is built; each new instance
        // calls BTChannel's static callback setter again with its own BtServerCallbackImpl.
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        // Run by the constructor. It creates the protocol that BtServerCallbackImpl forwards
        // Bluetooth data to.
        BTChannel.setFromChannelRevCallBack(new BtServerCallbackImpl());
        mIProtocolNetTestVer = new ProtocolNetTestVer1(new MProToMangerCallbackNet());
    }

    @Override
    public void startPing(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean networkLayerTestParamBean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack resultCallBack) {
        // Both arguments are required; a null throws before the shared callback is replaced or
        // anything is sent.
        if (networkLayerTestParamBean == null || resultCallBack == null) {
            throw new IllegalArgumentException();
        }
        mNetTestUiCallback = resultCallBack;

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.put("pingAddress", networkLayerTestParamBean.ipAddr);
            jsonObject.put("pingTime", networkLayerTestParamBean.pingTime);
            jsonObject.put("pingByte", networkLayerTestParamBean.pingPackageLen);
            // For Banan113BTProgress the fields are nested one level down, e.g.
            // {"param":{"pingAddress":...,"pingTime":...,"pingByte":...}}; other processes get the
            // flat object.
            if (SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
                jsonObject2.put("param", jsonObject);
                jsonObject = jsonObject2;
            }
        } catch (JSONException e) {
        }
        // A JSONException is ignored, so the command still goes out with whatever fields were put
        // before the failure.
        byte[] og = NewCommandGenerator.PingOrde.genCmd(jsonObject.toString());
        try {
            // Ping uses writeOnly followed by readOnly with a 10000L limit; the reply handler
            // calls BTChannel.stopReadOnly when a ping result carries errorCode 1, so results can
            // stream until then. An IOException is only printed and the UI is not told.
            BTChannel.writeOnly(og);
            BTChannel.readOnly(10000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPing() {
        // Sent with writeOnly and no reply is awaited; no UI callback is involved.
        byte[] bytes = NewCommandGenerator.StopPing.genCmd();

        try {
            BTChannel.writeOnly(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopTracert() {
        // Same pattern as stopPing, using the traceroute stop frame.
        byte[] bytes = NewCommandGenerator.StopTracert.genCmd();

        try {
            BTChannel.writeOnly(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startIfconfig(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        if (bean == null || callBack == null) {
            throw new IllegalArgumentException();
        }
        mNetTestUiCallback = callBack;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ifconfigparam", bean.ifconfigparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = NewCommandGenerator.Ifconfig.genCmd(jsonObject.toString());
        try {
            // writeAndRve waits up to 7_000 for the reply, and the reply handler stops the receive
            // thread on the first ifconfig result; a timeout is swallowed, so the UI callback
            // hears nothing in that case.
            BTChannel.writeAndRve(data, 7_000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
        }
    }

    @Override
    public void startRoute(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        if (bean == null || callBack == null) {
            throw new IllegalArgumentException();
        }
        mNetTestUiCallback = callBack;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("routeparam", bean.routeparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = NewCommandGenerator.Route.genCmd(jsonObject.toString());
        try {
            // Same send-and-wait as ifconfig with a 5000 limit; the first route reply stops the
            // receive thread.
            BTChannel.writeAndRve(data, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startTracert(GigaMNetworkLayerTestApi.NetworkLayerTestParamBean bean, GigaMNetworkLayerTestApi.NetLayerTestResultCallBack callBack) {
        if (bean == null || callBack == null) {
            throw new IllegalArgumentException();
        }
        mNetTestUiCallback = callBack;

        JSONObject jsonObject = new JSONObject();
        JSONObject j = new JSONObject();
        try {
            jsonObject.put("ipaddr", bean.ipAddr);
            jsonObject.put("overtime", bean.overtime);
            // Same "param" nesting as startPing, applied only for Banan113BTProgress.
            if (SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTProgress) {
                j.put("param", jsonObject);
                jsonObject = j;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] data = NewCommandGenerator.Tracert.genCmd(jsonObject.toString());
        try {
            // The wait scales with overtime: "5" gives 5 * 255 * 1000 = 1,275,000. overtime must
            // be a decimal integer string, otherwise Integer.parseInt throws NumberFormatException
            // after the frame is built but before it is sent.
            BTChannel.writeAndRve(data, Integer.parseInt(bean.overtime) * 255 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    public class BtServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int errorCode, int len, Object obj) {
            // Passes every raw channel event to the protocol unchanged; the protocol then calls
            // MProToMangerCallbackNet.
            mIProtocolNetTestVer.onNotify(what, errorCode, len, obj);
        }
    }

    /**
     * A static nested class, so it reaches the UI only through the static mNetTestUiCallback.
     */
    public static class MProToMangerCallbackNet extends ProToManagerCallback {
        @Override
        public void onNotify(int what, int errorCode, int extra, Object obj) {
            // the low byte of "what" is the command word of the module's reply
            switch ((byte) what) {
                // The byte cast keeps the low 8 bits as a signed value: 0xE1 (225) becomes -31,
                // the same 225 that is passed to stateReport.
                case -31: // error / test finished
                    mNetTestUiCallback.stateReport(225, "测试结束");
                    break;

                case -47: // ping result
                    mNetTestUiCallback.pingResultRve(errorCode, (String) obj);
                    // errorCode 1 marks the final ping reply; replies with other codes are
                    // forwarded but leave the read running.
                    if (errorCode == 1) {
                        BTChannel.stopReadOnly();
                    }
                    break;
                case -45: // ifconfig result
                    mNetTestUiCallback.ifconfigResultRve(errorCode, (String) obj);
                    // Ifconfig and route answer once, so the receive thread started by writeAndRve
                    // is stopped unconditionally.
                    BTChannel.stopRveThread();
                    break;

                case -44: // route result
                    mNetTestUiCallback.routeResultRve(errorCode, (String) obj);
                    BTChannel.stopRveThread();
                    break;

                case -43: // tracert result
                    mNetTestUiCallback.tracertResultRve(errorCode, (String) obj);
                    // Traceroute replies can come in several parts; only errorCode 1 ends the
                    // receive thread.
                    if (errorCode == 1) {
                        BTChannel.stopRveThread();
                    }
                    break;

            }
        }
    }

}
