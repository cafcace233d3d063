/*
 * Browses and deletes files on the module. Each request stores its callback in a static field,
 * sends a command through BTChannel.writeAndRve with a 5 s limit, and reports a send failure or
 * timeout with code 225. Replies pass from BTChannel to BTServerCallbackImpl, then to
 * ProtocolFileOperateionVer1 and MProToMangerCallbackFileOpr, which gives the listing or the
 * result to the stored callback. SuperBoceManager's protocol also reports through
 * MProToMangerCallbackFileOpr, so the most recently stored callback receives all these replies.
 */
package com.ralvivan.speedtestsdk.newManagers.superMManagers.functionManager;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolFileOperateionVer1;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.GigaMFileOperationApi;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class SuperFileOperateManager implements ISuperFileOperateManager {
/**
 * Null until setCommunicationHub, which the constructor calls.
 */
private IMyProtocol mIProtocol_FileOpteration=null;
    public static final String TAG = "SuperFileOperateManager";
    /**
     * Overwritten by each browse or delete call, and read by the static reply handler.
     */
    public static GigaMFileOperationApi.FileOperateCallBack mFileOperateCallback;

    public SuperFileOperateManager() {
        setCommunicationHub();
    }


    @Override
    public void setCommunicationHub() {
        // Registers this instance's forwarder with BTChannel, then builds the protocol it forwards
        // to.
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocol_FileOpteration = new ProtocolFileOperateionVer1(new MProToMangerCallbackFileOpr());
    }

    public class BTServerCallbackImpl implements IConnectionServerCallback {
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {
            mIProtocol_FileOpteration.onNotify(messageType, messageParam1, messageParam2, object);
        }
    }

    /**
     * param is truncated to its low byte, so 300 is sent as 44. The wait lasts up to 5 s, and
     * errors are reported through resultRve. The listing arrives through case -14.
     */
    @Override
    public void browsefiles(int param, GigaMFileOperationApi.FileOperateCallBack fileOperateCallBack) {
        mFileOperateCallback = fileOperateCallBack;
        byte[] bytes = new byte[1];
        bytes[0] = (byte) param;
        byte[] browse = NewCommandGenerator.BrowseFilesOrder.genCmd(bytes);
        try {
            BTChannel.writeAndRve(browse, 5000L);
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null".
            fileOperateCallBack.resultRve(225, String.valueOf(e.getMessage()));
        } catch (TimeoutException e) {
            e.printStackTrace();
            fileOperateCallBack.resultRve(225, "模块超时未响应");
        }
    }

    @Override
    public void deletfiles(JSONObject jsonObject, GigaMFileOperationApi.FileOperateCallBack fileOperateCallBack) {
        mFileOperateCallback = fileOperateCallBack;
        // The JSON is sent as text; the outcome arrives as case -13, with messageParam1 as the
        // result code.
        byte[] delete = NewCommandGenerator.DeletFilesOrder.genCmd(jsonObject.toString());
        try {
            BTChannel.writeAndRve(delete, 5000L);
        } catch (IOException e) {
            e.printStackTrace();
            fileOperateCallBack.resultRve(225, String.valueOf(e.getMessage()));
        } catch (TimeoutException e) {
            e.printStackTrace();
            fileOperateCallBack.resultRve(225, "模块超时未响应");
        }
    }


    /**
     * Static so that SuperBoceManager can construct it without an instance. Cases -14 and -13 stop
     * the receive thread.
     */
    public static class MProToMangerCallbackFileOpr extends ProToManagerCallback {
        /**
         * The message type is cast to byte, so 225 (0xE1) matches -31, 242 (0xF2) matches -14 and
         * 243 (0xF3) matches -13. -31 reports 225 without stopping the receive thread, and other
         * types are ignored.
         */
        @Override
        public void onNotify(int messageType, int messageParam1, int messageParam2, Object object) {
            switch ((byte) messageType) {

                case -31://模块超时未响应
                    mFileOperateCallback.resultRve(225, "模块超时未响应");

                    break;
                case -14:
                    // messageParam1, messageParam2 and the listing are passed through unchanged;
                    // object must be a JSONObject.
                    mFileOperateCallback.browsetRve(messageParam1, messageParam2, (JSONObject) object);
                    BTChannel.stopRveThread();
                    break;
                case -13:
                    mFileOperateCallback.resultRve(messageParam1, null);
                    BTChannel.stopRveThread();
                    break;
                default:
                    break;
            }
        }
    }
}
