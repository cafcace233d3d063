/*
 * Sends network-setup commands to the module over BTChannel and turns its replies into reportState
 * calls on a UI callback. Opening and closing the AP block on writeSync, and one byte of the reply
 * frame decides the boolean result. Scanning, reading the AP state or detail, and setting the
 * network send with writeAndRve instead, and their results arrive later. A reply travels from
 * BTChannel into BTServerCallbackImpl, on to the protocol, and back through MProToMangerCallback,
 * which stops the receive thread and reports to the callback. That callback sits in a static
 * field, so it is shared by every instance, and each asynchronous call replaces the one stored
 * before it.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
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

/*模块功能管理类，主要实现对模块开启AP，关闭AP，获取AP列表，设置联网方式等功能的封装*/

public class SuperModuleNetworkSetManager implements ISuperModuleNetworkSetManager {
    private static String TAG="SuperModuleNetworkSetManager";
    /**
     * Assigned at the start of each asynchronous method and read later by MProToMangerCallback,
     * which checks it for null. The catch blocks in this class call it directly, so callers should
     * pass a non-null callback.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback mUiDataCallback;
    private IMyProtocol mIProtocolSpeedtest=null;

    /**
     * 40000 ms, which is 40 s. Only setNetWork uses this timeout; the other calls pass their own
     * literal timeouts.
     */
    private static final  int SPEEDTESTTIMEOUT=40000;// 超时通讯时间；
    /**
    * @Description: 构造函数,传入协议的实例
    */
    public SuperModuleNetworkSetManager(IMyProtocol iProtocol) {
        // The channel callback registered here forwards into mIProtocolSpeedtest, so that field
        // must be set before any reply comes in.
        this.setCommunicationHub();
        this.mIProtocolSpeedtest=iProtocol;
        // Results parsed by the protocol come back through this callback, which is where every
        // reportState for the asynchronous calls happens.
        this.mIProtocolSpeedtest.setFromProtocolRevCallback(new MProToMangerCallback());
    }


	/**
    * @Title: setCommunicationHub
    * @Description: 设置蓝牙通道的接收回调
    */

    @Override
    public void setCommunicationHub() {
        // BTServerCallbackImpl is an inner class, so it forwards to the protocol of the instance
        // that registered it.
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
    }


    @Override
    public boolean openModuleAp() throws InterruptedException {
        byte[] orderData= NewCommandGenerator.OpenAp.genCmd();
        byte[] receiveData=null;
        boolean isOpenOk=false;

        try {
            // Blocks for up to 1000 ms waiting for the module's reply frame. An
            // InterruptedException is not caught, so it propagates to the caller.
            receiveData =BTChannel.writeSync(orderData, 1000L);
            Log.e(TAG,"AP\u6253\u5f00\u6307\u4ee4\u4e0b\u53d1");
            // Success means the byte at index 9 of the reply equals 16 (0x10). Any other value, or
            // an IOException, leaves the result false.
            if (receiveData[9]==16){
                isOpenOk=true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isOpenOk;
    }


    @Override
    public boolean closeModuleAp() throws InterruptedException {
        byte[] orderData= NewCommandGenerator.CloseAp.genCmd();
        byte[] receiveData=null;
        boolean isOpenOk=false;

        try {
            receiveData =BTChannel.writeSync(orderData, 1000L);
            Log.e(TAG,"AP\u6253\u5f00\u6307\u4ee4\u4e0b\u53d1");
            // Closing is judged the same way as opening, but here the byte at index 9 must equal
            // 32 (0x20).
            if (receiveData[9]==32){
                isOpenOk=true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isOpenOk;

    }

    @Override
    public void scanRemoteApSignal(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        mUiDataCallback=callback;
        byte[] orderData= NewCommandGenerator.ScanRemoteAp.genCmd(new byte[]{0});
        try {
            // writeAndRve starts a receive thread, and the scan results arrive later through
            // MProToMangerCallback rather than as a return value. The scan gets 80000 ms. On
            // timeout the caller receives code 225 and the receive thread is stopped; an
            // IOException reports 225 too.
            BTChannel.writeAndRve(orderData, 80000L);
            LogUtil.i(TAG,"\u5f53\u524d\u547d\u4ee4\u5b57--->"+orderData[7]);
        } catch (IOException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225,"\u901a\u8baf\u5931\u8d25");
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225,"\u901a\u8baf\u8d85\u65f6");
            // Stopping the receive thread on timeout means a late scan result is no longer
            // delivered to the callback.
            BTChannel.stopRveThread();
        }
    }

    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        mUiDataCallback=callback;
        byte[] orderData= NewCommandGenerator.GetRemoteApConnectState.genCmd(new byte[]{0});
        try {
            // Allows 4000 ms. Unlike the scan, an IOException here is only printed, and the
            // callback hears nothing.
            BTChannel.writeAndRve(orderData, 4000L);
            LogUtil.i(TAG,"\u5f53\u524d\u547d\u4ee4\u5b57--->"+orderData[7]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225,"\u901a\u8baf\u8d85\u65f6");
            BTChannel.stopRveThread();
        }

    }

    @Override
    public void getConnectedRemoteApDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        mUiDataCallback=callback;
        byte[] orderData= NewCommandGenerator.GetRemoteApConnectDetail.genCmd(new byte[]{0});
        try {
            // Allows 5000 ms. The detail text arrives later as message type 91, and is then
            // reported with code 91.
            BTChannel.writeAndRve(orderData, 5000L);
            LogUtil.i(TAG,"\u5f53\u524d\u547d\u4ee4\u5b57--->"+orderData[7]);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225,"\u901a\u8baf\u8d85\u65f6");
            BTChannel.stopRveThread();
        }
    }

    @Override
    public  boolean setNetWork(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate,SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {
        // The return value reports only whether the config type was DHCP, PPPoE or static IP. The
        // outcome of the setup itself arrives later as message -90.
        mUiDataCallback=callback;
        boolean netParamTrue=false;
        JSONObject obj=new JSONObject();


        try {
            if (netconfigurate instanceof DHCPBean){
                // The mode is sent as the text "0xC2", not as a number. A StaticIpBean yields, for
                // example,
                // {"networkMode":"0xC1","staticIp":...,"staticMask":...,"staticGateway":...,"staticDns":...}.
                obj.put("networkMode","0xC2");
                netParamTrue=true;
            }else if(netconfigurate instanceof PPPoeBean){
                obj.put("networkMode","0xC3");
                obj.put("pppoeName",((PPPoeBean) netconfigurate).userName);
                obj.put("pppoePassword",((PPPoeBean) netconfigurate).passWord);
                netParamTrue=true;
            }else if(netconfigurate instanceof StaticIpBean){
                obj.put("networkMode","0xC1");
                obj.put("staticIp",((StaticIpBean) netconfigurate).IP);
                obj.put("staticMask",((StaticIpBean) netconfigurate).SubnetMask);
                obj.put("staticGateway",((StaticIpBean) netconfigurate).Gateway);
                obj.put("staticDns",((StaticIpBean) netconfigurate).DNS);
                netParamTrue=true;
            }else if(netconfigurate instanceof ApConnectBean){
                obj.put("networkMode","0xC4");
                obj.put("apEssid",((ApConnectBean) netconfigurate).getApEssid());
                obj.put("apPassword",((ApConnectBean) netconfigurate).getApPassword());
                obj.put("apSecurityPolicy",((ApConnectBean) netconfigurate).getApSecurityPolicy());
                obj.put("apFrequency",((ApConnectBean) netconfigurate).getApFrequency());
                obj.put("apMac",((ApConnectBean) netconfigurate).getApMac());
                obj.put("apChannel",((ApConnectBean) netconfigurate).getApChannel());
                // An ApConnectBean still builds and sends the full AP parameters, but the method
                // returns false for it.
                netParamTrue=false;
            }else {
                netParamTrue=false;
            }
            // currentPlant is a static field on SuperManagerFactory. On the two Banan113
            // processes, the parameters are nested, so a DHCP request becomes
            // {"param":{"networkMode":"0xC2"}}.
            if (SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTProgress||SuperManagerFactory.currentPlant == SuperModuleConst.ProcessEnum.Banan113BTONUProgress) {
                JSONObject finalObj = new JSONObject();
                finalObj.put("param", obj);
                obj = finalObj;
            }
        } catch (JSONException e) {
            // After a JSONException, whatever was put into obj so far is still sent by the write
            // below.
            e.printStackTrace();
        }

        try {
            // The command is written even when no config type matched. In that case obj is an
            // empty object, or one with only "param" on the Banan113 processes.
            BTChannel.writeAndRve(NewCommandGenerator.SetNetworkParamOrder.genCmd(obj.toString()), SPEEDTESTTIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mUiDataCallback.reportState(225,"\u901a\u8baf\u8d85\u65f6");
        }
        return netParamTrue;
    }

    @Override
    public void closeModule5G() {
        try {
            // Fire and forget: no reply is awaited and no callback is involved. An IOException is
            // only printed.
            BTChannel.writeOnly(NewCommandGenerator.Close5G.genCmd());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 作用：负责接收外设传过来的参数
     */
    private class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int msgWhat,int msgSubState, int msgArg2, Object obj) {
            // Forwards the channel's notification unchanged so the protocol can parse it. The
            // protocol then reports back through MProToMangerCallback.
            mIProtocolSpeedtest.onNotify(msgWhat,msgSubState,msgArg2,obj);
        }
    }

    //用于被联网协议调用
    /*负责传递协议解析出来的值*/
    private static class MProToMangerCallback extends ProToManagerCallback{


        @Override
        public void onNotify(int msg, int subMsg, int secondSubMsg, Object obj) {

            LogUtil.e(TAG,"Speed~~~~~~~~~~~~~~");

            // 按命令字的低8位区分消息类型
            byte msgType=(byte) msg;
            // Only the low 8 bits are kept, read as a signed byte. So 0xB1 (177) arrives as -79
            // and is reported as 177, 0xB3 (179) arrives as -77, 0xE1 (225) arrives as -31, and
            // 0xA6 (166) arrives as -90. Any type without a case is ignored.
            switch (msgType){
                /*****************************************Ap相关*********************************************/
                case -31://模块超时无响应

                    // A module timeout is reported as 225, the same code the manager methods use
                    // for their own timeouts. The receive thread is not stopped here.
                    if (mUiDataCallback!=null){
                        mUiDataCallback.reportState(225,"\u6a21\u5757\u8d85\u65f6\u672a\u54cd\u5e94");
                    }

                    break;

                case -79://wifi热点信，广播出来让人 查看得了
                    // Only subMsg 1 stops the receive thread. Any other value leaves it running,
                    // so further scan messages can still arrive, and each one is reported as 177.
                    // The obj value must be a String, or the cast below throws.
                    if (subMsg==1){
                        BTChannel.stopRveThread();//结束消息接收监听
                        LogUtil.v(TAG,"\u6536\u5230\u7684wifi\u7ebf\u7a0b\u505c\u6b62");
                    }
                    String wifiJsonSting=(String)  obj;
                    if (mUiDataCallback!=null){
                        mUiDataCallback.reportState(177,wifiJsonSting);
                    }
                    LogUtil.v(TAG,"\u6536\u5230\u7684wifi :-------->"+wifiJsonSting);
                    break;

                case 91://模块联网回传
                    String apConnectJsonString=(String)obj;
                    if (mUiDataCallback!=null){
                        mUiDataCallback.reportState(91,apConnectJsonString);
                    }
                    // Reporting happens before the thread is stopped, so the callback runs first.
                    BTChannel.stopRveThread();//结束消息接收监听
                    LogUtil.v(TAG,"\u6536\u5230\u7684\u5df2\u8fde\u63a5\u5230\u7684wifi\u7684\u76f8\u5173\u4fe1\u606f :-------->"+apConnectJsonString);

                    break;

                case -90://模块联网设置结果回传
                    // The listener is stopped before reporting. subMsg 1 maps to 114 with null
                    // text. Each listed failure code, and any unlisted value, maps to 115 with a
                    // message.
                    BTChannel.stopRveThread();//结束消息接收监听

                    if (mUiDataCallback!=null){
                        if (subMsg==1){
                            mUiDataCallback.reportState(114,null);

                        }else if (subMsg==19){
                            mUiDataCallback.reportState(115,"\u53c2\u6570\u914d\u7f6e\u6709\u8bef");

                        }else if (subMsg==17){
                            mUiDataCallback.reportState(115,"\u7528\u6237\u540d\u5bc6\u7801\u9519\u8bef");
                        }else if (subMsg==18){
                            mUiDataCallback.reportState(115,"\u7f51\u7edc\u4e0d\u901a");
                        }else if (subMsg==16) {
                            mUiDataCallback.reportState(115,"pppoe\u7528\u6237\u540d\u4e0d\u6b63\u786e");
                        }else if (subMsg==19) {
                            mUiDataCallback.reportState(115,"\u672a\u89e3\u6790\u51fa\u914d\u7f6e\u53c2\u6570");
                        }else if (subMsg==20) {
                            mUiDataCallback.reportState(115,"\u7cfb\u7edfIO\u9519\u8bef");
                        }else if (subMsg==21) {
                            mUiDataCallback.reportState(115,"pppoe\u767b\u5165\u88ab\u9650\u5236\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }else if (subMsg==22) {
                            mUiDataCallback.reportState(115,"pppoe\u670d\u52a1\u7aef\u65e0\u54cd\u5e94");
                        }else if (subMsg==23) {
                            mUiDataCallback.reportState(115,"ap\u8eab\u4efd\u8ba4\u8bc1\u9519\u8bef");
                        }else {
                            mUiDataCallback.reportState(115,"\u7f51\u7edc\u914d\u7f6e\u5931\u8d25");
                        }
                    }

                    break;

                case -77://ap连接 或断开状态信息回传

                    // Only subMsg 1 counts as connected. Every other value is reported as
                    // "ApDisConnected", all under code 179.
                    BTChannel.stopRveThread();//结束消息接收监听
                    LogUtil.v(TAG,"\u6536\u5230AP\u7684\u72b6\u6001\u4e3a"+subMsg);

                    String ApState="ApDisConnected";
                    if (subMsg==1){
                        ApState="ApConnected";
                    }
                    if (mUiDataCallback!=null){
                        mUiDataCallback.reportState(179,ApState);
                    }

                    break;

            }
        }
    }


}
