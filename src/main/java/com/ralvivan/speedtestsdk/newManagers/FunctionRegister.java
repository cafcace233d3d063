/*
 * Queries and changes which device function is active, using synchronous request and reply
 * exchanges over BTChannel. Unlike the other managers it registers no channel callback; the static
 * protocol is used only to parse the register-number reply. checkCurrentFunctionIsUsable builds on
 * askFrontDeskFuction and on StModuleInnerManager's module configuration.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.FunctionManager.StModuleInnerManager;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolFunctionRegister;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 功能注册管理类
 */
public class FunctionRegister implements IFunctionRegister {
    private static String TAG = FunctionRegister.class.getSimpleName();
    private static IMyProtocol myProtocol;

    public FunctionRegister() {
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        myProtocol = new ProtocolFunctionRegister();
    }

    @Override
    public long getRegisterNo() throws IOException, InterruptedException {
        byte[] bytes = null;
        bytes = NewCommandGenerator.GetFunctionRegisterNo.genCmd();
        byte[] rebytes = BTChannel.writeSync(bytes, 2000);
        LogUtil.e(TAG, "询问硬件功能号");

        // The parsed reply is cast to long, so analysisAndReturn must yield a Long here.
        long res = (long) myProtocol.analysisAndReturn(rebytes);
        LogUtil.e(TAG, "硬件功能号 = " + res);
        return res;
    }

    @Override
    public int askFrontDeskFuction() throws IOException, InterruptedException {
        byte[] bytes = null;
        byte[] rebytes = null;
        // 0x1f is returned when the reply is missing or byte 7 is not 0xAE, and
        // checkCurrentFunctionIsUsable treats it as unknown.
        int fuction = 0x1f;
        bytes = NewCommandGenerator.FunctionAsk.genCmd();
        byte[] newbyte = new byte[bytes.length + 2];
        // The command is sent with two extra leading bytes, 0x10 and 0x00, so a 12-byte command
        // goes out as 14 bytes.
        newbyte[0] = (byte) 0x10;
        newbyte[1] = (byte) 0x00;
        System.arraycopy(bytes, 0, newbyte, 2, bytes.length);
        rebytes = BTChannel.writeSync(newbyte, 2000);
        LogUtil.e(TAG, "询问当前运行的功能");
        if (rebytes != null && rebytes[7] == (byte) 0xAE) {
            // Byte 9 is sign-extended, so reply bytes above 0x7F become negative ints.
            fuction = rebytes[9];
            LogUtil.e(TAG, "当前运行的功能  = " + fuction);
        } else {
            LogUtil.e(TAG, "未能获取当前功能，当前过来的命令字为：" + (rebytes == null ? "null" : String.valueOf(rebytes[7])));
        }
        return fuction;
    }

    @Override
    public int checkCurrentFunctionIsUsable(
            FunctionRegisterApi.IStModuleManager.STModuleType key) throws IOException, InterruptedException {
        int functionNow = askFrontDeskFuction();
        // If the device gives no answer, the value from FunctionRegisterApi is tried instead.
        if (functionNow == 0x1f) {
            functionNow = com.ralvivan.support.openapi.FunctionRegisterApi.askFrontDeskFuction();
        }
        // Returns -1 when the function is still 0x1f, or is 0x20 for any key other than N.
        // Otherwise 0 means the module is present and 1 means it is not.
        if (functionNow == 0x1f || (key != FunctionRegisterApi.IStModuleManager.STModuleType.N && functionNow == 0x20)) {
            return -1;//无法判断
        } else {
            StModuleInnerManager sm = new StModuleInnerManager();
            long function = sm.getFunctionsCode();
            // A function code of 0 triggers one fresh StModuleInnerManager, and the retry's result
            // is not checked before reloadConfig.
            if (function == 0) {
                LogUtil.e(TAG, "硬件功能号未能获取成功，再次获取");
                sm = new StModuleInnerManager();
            }
            sm.reloadConfig();
            if (sm.isHaveModule(key)) {
                return 0;
            } else {
                return 1;//不匹配
            }
        }
    }

    @Override
    public boolean switchQingHeFunction(int functionQingHe) throws IOException, InterruptedException {
        boolean result = false;

        byte[] cmd = functionQingHe == 0x00 ? NewCommandGenerator.QingHeChaClose.genCmd() : NewCommandGenerator.QingHeChaOpen.genCmd();
        byte[] reDatas = null;
        try {
            reDatas = BTChannel.writeSync(cmd, 2000);
        } catch (SocketTimeoutException e) {
            LogUtil.e(TAG, "开关清核指令未能及时返回");
        }


        // Success needs byte 9 to echo the requested value. For example, functionQingHe 1 sends
        // the open command and expects 0x01; any nonzero value selects the open command.
        if (reDatas != null && reDatas[9] == (byte) functionQingHe) {
            result = true;
            LogUtil.e(TAG, "清核查功能开关操作成功  = " + functionQingHe);

        } else {
            LogUtil.e(TAG, "清核查功能开关操作失败");
        }

        return result;
    }
}
