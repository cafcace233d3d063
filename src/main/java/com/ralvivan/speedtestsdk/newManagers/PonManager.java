/*
 * Runs an optical power test over BTChannel as an asynchronous polling loop. startOpticalPowerTest
 * sends the wavelength command. Device notifications travel from BTServerCallbackImpl through
 * ProtocolPonVer1 to MProToMangerCallbackPon, whose switch on the what code does three things: it
 * polls for the next reading, hands each reading to the static UI callback, and sends a
 * calibration when one is queued. The loop runs while stopflag is false and ceilOrder is empty.
 * ceilPonValue queues a calibration for the next reading, and stopOpticalPowerTest raises
 * stopflag. The UI callback is set only by startOpticalPowerTest, so that call must come before
 * any other entry point.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Protocols.IMyProtocol;
import com.ralvivan.speedtestsdk.Protocols.ProToManagerCallback;
import com.ralvivan.speedtestsdk.Protocols.impl.BT_113.ProtocolPonVer1;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.newComunication.impl.BTChannel;
import com.ralvivan.speedtestsdk.newProtocols.NewCommandGenerator;
import com.ralvivan.support.openapi.PonTestOpenApi;
import com.ralvivan.support.transmit.TransmitUtils;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * The constructor runs setCommunicationHub, since device replies reach MProToMangerCallbackPon
 * only through it.
 */
public class PonManager implements IPonManager {
    private IMyProtocol mIProtocolPon = null;
    /**
     * Raised by stopOpticalPowerTest and cleared by startOpticalPowerTest. A reading that arrives
     * while it is true sends no further poll, which ends the loop.
     */
    private boolean stopflag = false;
    /**
     * Calibration state. Empty means normal polling; a string containing uppercase C is a queued
     * request applied on the next reading; "ceiling" marks a sent request awaiting its result.
     */
    private String ceilOrder = "";
    /**
     * Static, so it is shared by all instances and the last start call wins. Every failure path
     * and every notification branch reports through it.
     */
    public static PonTestOpenApi.OpticalPowerResultCallback mPonUiCallback;
    public static String TAG = "PonManager";

    public PonManager() {
        setCommunicationHub();
    }

    @Override
    public void setCommunicationHub() {
        BTChannel.setFromChannelRevCallBack(new BTServerCallbackImpl());
        mIProtocolPon = new ProtocolPonVer1(new MProToMangerCallbackPon());
    }

    @Override
    public boolean startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength mOpticalParamWaveLength, PonTestOpenApi.OpticalPowerResultCallback opticalapi) {
        if (mOpticalParamWaveLength == null || opticalapi == null)
            throw new IllegalArgumentException();
        mPonUiCallback = opticalapi;
        stopflag = false;
        byte[] cmd = NewCommandGenerator.StartPonTest.genCmd(translateWaveLength(mOpticalParamWaveLength));
        LogUtil.i(TAG, "发出光功指令-->" + BytesTools.hexStringOf(cmd));
        try {
            // Waits up to 3000 ms. The polling loop itself only begins once the handler receives
            // what code 7.
            BTChannel.writeAndRve(cmd,3000);
        } catch (IOException e) {
            e.printStackTrace();
            mPonUiCallback.onRevState(225, "光功指令发送失败");
        } catch (TimeoutException e) {
            e.printStackTrace();
            mPonUiCallback.onRevState(225, "光功超时未返回");
            BTChannel.stopRveThread();
        }

        return true;
    }

    /**
     * Builds a two-byte payload: a leading 1, then a code where 850 is 0, 1300 is 1, 1310 is 2,
     * 1490 is 3, 1550 is 4 and 1577 is 5. For example, 1310 gives {1, 2}. Any other value keeps
     * code 0, the same as 850.
     */
    private byte[] translateWaveLength(PonTestOpenApi.OpticalParamWaveLength mOpticalParamWaveLength) {
        int codeLong = 0;
        if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_850) {
            codeLong = 0;
        } else if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1310) {
            codeLong = 2;
        } else if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1300) {
            codeLong = 1;
        } else if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1490) {
            codeLong = 3;
        } else if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1550) {
            codeLong = 4;
        } else if (mOpticalParamWaveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1577) {
            codeLong = 5;
        }
        return new byte[]{1, (byte) codeLong};
    }

    @Override
    public boolean stopOpticalPowerTest() {
        // Set before sending, so a reading that arrives in the meantime does not send another
        // poll. The timeout branch relies on mPonUiCallback from an earlier start.
        stopflag = true;
        byte[] cmd = NewCommandGenerator.PonStopOrder.genCmd();
        try {
            BTChannel.writeAndRve(cmd,1500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mPonUiCallback.onRevState(225, "光功超时未返回");
            BTChannel.stopRveThread();
        }
        LogUtil.e(TAG, "光功停止指令下发");
        // Returns true regardless of the send; the handler reports the stop when what code 9
        // arrives.
        return true;
    }

    @Override
    public void ceilPonValue(String ceilOrder) {
        // Only stores the request. Nothing is sent until the next reading reaches case 8 while the
        // test is not stopped.
        this.ceilOrder = ceilOrder;
    }

    private void ceil() {
        // translateCeilOrder must read ceilOrder before this overwrites it with "ceiling".
        byte[] cmd = NewCommandGenerator.PonCeilOrder.genCmd(translateCeilOrder(ceilOrder));
        ceilOrder = "ceiling";
        try {
            BTChannel.writeAndRve(cmd,3000);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed send the request is dropped and polling resumes, just as after a
            // calibration result.
            mPonUiCallback.onRevState(78, "光功校准失败");
            ceilOrder = "";
            revOpticalValue();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mPonUiCallback.onRevState(225, "光功校准超时未返回");
            ceilOrder = "";
            revOpticalValue();
        }
        LogUtil.e(TAG, "索要光功测试数据");
    }

    // 校准指令按空格分隔：第二项为通道号，第三项为校准值
    private byte[] translateCeilOrder(String ceilOrder) {
        // Needs at least three space-separated fields, or it throws
        // ArrayIndexOutOfBoundsException; non-numeric fields throw NumberFormatException. Example:
        // "C 2 -3.5" gives channel 2, sign code 1 and floatFormat text "03.50".
        String[] split = ceilOrder.split(" ");
        String floatVlaue = split[2];
        // Truncated to the low 8 bits, so a channel of 258 becomes 2.
        byte channel = (byte) Integer.parseInt(split[1]);
        float mfloat = Float.parseFloat(floatVlaue);
        // Sign byte: 0 for positive values and 1 for zero or negative ones, because floatFormat
        // formats only the magnitude.
        int code = mfloat > 0 ? 0 : 1;
        byte[] mfloats = TransmitUtils.stringToBytes(floatFormat(mfloat));
        // An 8-byte payload: 7, channel, sign, then the first five bytes
        // TransmitUtils.stringToBytes returns for the text. Fewer than five bytes throws.
        byte[] bytes1 = new byte[]{7, channel, (byte) code, mfloats[0], mfloats[1], mfloats[2], mfloats[3], mfloats[4]};
        return bytes1;
    }

    public String floatFormat(float f) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        f = Math.abs(f);
        // Five characters for magnitudes below 100. The decimal separator is always a dot.
        String pattern = "00.00";
        // Integer digits are not capped, so 123.456 formats as "123.46", and 3.456 as "03.46".
        df.applyPattern(pattern);
        return df.format(f);
    }

    private void revOpticalValue() {
        byte[] cmd = NewCommandGenerator.RevPonValueOrder.genCmd();
        try {
            // Requests one reading with a 1500 ms wait. The handler's case 8, which delivers
            // readings, calls this again, and that forms the loop.
            BTChannel.writeAndRveAndRveListNoClear(cmd,1500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            mPonUiCallback.onRevState(225, "光功超时未返回");
            BTChannel.stopRveThread();
        }
        LogUtil.e(TAG, "索要光功测试数据");
    }

    private class MProToMangerCallbackPon extends ProToManagerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            // what is narrowed to a byte, so an int of 225 (0xE1) matches case -31, just as -31
            // itself does.
            switch ((byte) what){
                case 7:
                    mPonUiCallback.onRevState(75, "光功测试开始,或切换波长");
                    // The first poll of the loop.
                    revOpticalValue();
                    break;
                case 11: {
                    if (arg1 == 1) {
                        mPonUiCallback.onRevState(77, "光功校准成功");
                    } else {
                        mPonUiCallback.onRevState(78, "光功校准失败");
                    }
                    // Clearing the state lets the next reading be delivered normally. A fresh poll
                    // is needed because readings held during calibration sent none.
                    ceilOrder = "";
                    revOpticalValue();
                    break;
                }
                case 8: {
                    try {
                        // Spaces polls about 200 ms apart; an interrupt only cuts this wait short.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!stopflag) {
                        if (ceilOrder.equals("")) {
                            // The next poll goes out before the current reading is delivered. arg
                            // must be a PonValueBean.
                            revOpticalValue();
                            mPonUiCallback.onRevOpticalPowerValue((PonTestOpenApi.PonValueBean) arg);
                            mPonUiCallback.onRevState(75, "光功测试中...");
                        } else if (ceilOrder.contains("C")) {
                            // ceil() sets "ceiling", which holds no uppercase C, so further readings
                            // neither poll nor recalibrate until case 11 or a failed send clears it.
                            ceil();
                        }
                    }
                    break;
                }
                case 9: {
                    // Ends the loop's receiving after the device confirms the stop.
                    BTChannel.stopRveThread();
                    mPonUiCallback.onRevState(76, "光功测试停止");
                    break;
                }
                case -31:{
                    mPonUiCallback.onRevState(225, "光功超时未返回");
                    BTChannel.stopRveThread();
                    break;
                }
            }
        }
    }

    private class BTServerCallbackImpl implements IConnectionServerCallback {

        @Override
        public void onNotify(int what, int arg1, int arg2, Object arg) {
            mIProtocolPon.onNotify(what, arg1, arg2, arg);
        }
    }
}
