/*
 * Drives a telephone module over a serial link using fixed 5-byte frames, and exposes mode, hook,
 * ring-acknowledge and dial commands for the digits 0 to 9, * and # through a single process-wide
 * instance. Each public command first checks that the inner commander exists and then runs one
 * attempt through the retry helper. The nested commander reads the port path and baud rate from
 * SystemOper, registers one executor per Request code, and installs a picker that cuts response
 * frames out of the incoming bytes. A command sends its frame and compares the type of the answer
 * with the expected Response; no answer becomes a TimeoutException, which is retried up to three
 * times. initPhone0 must succeed before any command, and uninitPhone releases the commander and
 * calls SystemOper.telePhoneOff.
 */
package com.ralvivan.support.phone;

import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SimpleCommander;
import com.ralvivan.support.util.SimpleCommanderPlus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class PhoneProtocolHelper implements IPhoneOperInner {
    /**
     * debug用
     */
    private static String TAG = PhoneProtocolHelper.class.getName();
    /**
     * Shared SystemOper instance that this class uses for telePhoneOn0, telePhoneOn1 and
     * telePhoneOff. MyCommander fetches its own reference to read the port settings.
     */
    SystemOper mSystemOper = SystemOper.getInstance();

    /**
     * 底层通讯器
     */
    private MyCommander myCommander = null;

    /**
     * Wraps one attempt at a command so that retry can call it again. An attempt ends in one of
     * three ways: it returns, it throws one of the two declared exceptions, which are retried, or
     * it throws an unchecked exception, which passes straight out.
     */
    interface MyCommanderRetryalbe<T> {
        public T retry() throws java.util.concurrent.TimeoutException, IOException;
    }

    /**
     * This is the number of attempts, not the number of extra retries. With 3, a command that
     * times out twice and succeeds on the third call returns normally, and a third timeout is
     * thrown to the caller.
     */
    private static final int RETRY_TIMES = 3;

    /**
     * Overload with the default attempt count; every public command method goes through it.
     */
    private static final <T> T retry(MyCommanderRetryalbe<T> cmdOpration) throws IOException, java.util.concurrent.TimeoutException {
        return retry(RETRY_TIMES, cmdOpration);
    }

    /**
     * Calls the operation up to reTryTimes times and stops at the first success. An IOException or
     * TimeoutException is swallowed on every attempt except the last, where i equals reTryTimes -
     * 1 and the exception is rethrown. For 3 attempts, i = 0 and 1 are swallowed and i = 2
     * rethrows. Any other exception ends the loop at once, such as the IllegalStateException the
     * wrappers throw on a wrong answer.
     */
    private static final <T> T retry(final int reTryTimes, MyCommanderRetryalbe<T> cmdOpration) throws IOException, java.util.concurrent.TimeoutException {
        T rtn = null;

        for (int i = 0; i < reTryTimes; i++) {
            try {
                rtn = cmdOpration.retry();
                // Leaving the loop keeps the result of the first successful attempt; without the
                // break the command would be sent again.
                break;
            } catch (IOException e) {
                if (i >= reTryTimes - 1)
                    throw e;
            } catch (java.util.concurrent.TimeoutException e1) {
                if (i >= reTryTimes - 1)
                    throw e1;
            }
        }

        // Holds a value only after a successful attempt; when reTryTimes is zero or less, the loop
        // never runs and null is returned.
        return rtn;

    }

    /**
     * @see 实现单例模式
     */
    private static PhoneProtocolHelper protocolHelper = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards; the private
     * constructor makes this the only way to obtain one. Creating it does no I/O, because the port
     * is opened later by initPhone0.
     */
    public static PhoneProtocolHelper getInitialization() {
        if (protocolHelper == null) {
            protocolHelper = new PhoneProtocolHelper();
        }
        return protocolHelper;
    }

    /**
     * 初始化电话模块
     *
     * @see 启动，并初始化电话模块
     */
    @Override
    public boolean initPhone0() throws IOException {
        SenterLog.v(TAG, "initPhone:in");
        // A previous commander is released before a new one is built, so its port is closed first.
        // The field is overwritten just below, so it is not cleared here.
        if (myCommander != null) {
            SenterLog.v(TAG, "init:myCommander!=null");
            myCommander.uninit();
        }
        // telePhoneOn0 runs before the commander is built and initialised, so the port is opened
        // only after this call.
        mSystemOper.telePhoneOn0();

        // Construction reads the port settings and registers every executor; nothing is sent until
        // init has been called.
        myCommander = new MyCommander();
        try {
            // 初始化底层通讯器(未设模式)
            myCommander.init();
            SenterLog.v(TAG, "initPhone:success");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            SenterLog.v(TAG, "initPhone:failed");
            // On failure, the half-built commander is uninitialised, the field is cleared and
            // telePhoneOff is called before the IOException is rethrown. A failed start therefore
            // leaves the helper in the same state as after uninitPhone.
            this.uninitPhone();
            throw e;
        }

    }

    /**
     * 初始化电话模块
     *
     * @see 启动电话模块
     */
    @Override
    public boolean initPhone1() throws IOException {
        // Only calls telePhoneOn1 and never creates or touches the commander, so commands after
        // this call still need initPhone0 to have succeeded.
        mSystemOper.telePhoneOn1();
        return true;
    }

    /**
     * 反初始化电话模块
     *
     * @see 关闭，卸载电话模块
     */
    @Override
    public boolean uninitPhone() {
        SenterLog.v(TAG, "uninitPhone:in");
        // Can be called repeatedly or before any init. The commander is released once and the
        // field is nulled, so later commands throw IllegalStateException instead of reaching a
        // closed port.
        if (myCommander != null) {
            SenterLog.v(TAG, "uninit:myCommander!=null");
            myCommander.uninit();
            myCommander = null;
        }
        // telePhoneOff runs whatever state the commander is in, including on the failure path of
        // initPhone0.
        mSystemOper.telePhoneOff();
        SenterLog.v(TAG, "uninitPhone:uninit");
        return true;
    }

    /**
     * 设置电话模式
     *
     * @throws IllegalStateException 命令未init调用或命令执行出错
     * @throws IOException           IO出错
     */
    @Override
    public boolean setPhoneMode() throws IOException, TimeoutException {
        SenterLog.v(TAG, "setPonMode");
        // Every command wrapper starts with this null check, so any command called before
        // initPhone0 or after uninitPhone throws IllegalStateException instead of sending.
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                // False means a frame arrived but its type was not recvPhoneModeAck. The
                // IllegalStateException raised then is not caught by retry, so a wrong answer is
                // not resent, while a missing answer (TimeoutException) is.
                if (myCommander.setPhoneMode())
                    SenterLog.v("SDK", "setPhoneMode");
                else
                    throw new IllegalStateException("setPhoneMode\u5931\u8d25");
                // The wrapper therefore returns true only on success, and every failure is
                // reported as an exception.
                return true;
            }
        }).booleanValue();
    }

    /**
     * 设置断开电话模式
     *
     * @throws IllegalStateException 命令未init调用或命令执行出错
     * @throws IOException           IO出错
     */
    @Override
    public boolean setDisconnPhoneMode() throws IOException, TimeoutException, IllegalStateException {
        SenterLog.v(TAG, "setDisconnPhoneMode");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {

                // Follows the same pattern as setPhoneMode with recvDisconnPhoneMode as the
                // expected type: a mismatch throws at once, and a missing answer is retried.
                if (myCommander.setDisconnPhoneMode())
                    SenterLog.v("SDK", "setDisconnPhoneMode");
                else
                    throw new IllegalStateException("setDisconnPhoneMode\u5931\u8d25");
                return true;
            }
        }).booleanValue();
    }

    /**
     * Nothing is sent here, so there is no retry; the call only attaches the listener and
     * registers the ring types with the dispatcher.
     */
    @Override
    public void setWite4RingingListener(final RingReceived r) {
        SenterLog.v(TAG, "sendRingingHookAck");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        // r may be null; the commander then logs each ring notice instead of calling a listener.
        myCommander.setWite4RingingListener(r);
    }

    /**
     * 铃回复
     *
     * @throws IllegalStateException 命令未init调用或命令执行出错
     * @throws IOException           IO出错
     */
    @Override
    public boolean sendRingingHookAck() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendRingingHookAck");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                // The commander sends this frame without looking at any answer and returns true,
                // so the only failure that can reach the caller is an IOException, after the usual
                // three attempts.
                if (myCommander.sendRingingHookAck())
                    SenterLog.v("SDK", "sendRingingHookAck");
                return true;
            }
        }).booleanValue();
    }

    /**
     * 模拟摘机
     *
     * @throws IllegalStateException 命令未init调用或命令执行出错
     * @throws IOException           IO出错
     */
    @Override
    public boolean setOffHook() throws IOException, TimeoutException {
        SenterLog.v(TAG, "setOffHook");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                // Expects recvOffHookAck. A different answer type throws IllegalStateException
                // without a resend, and a missing answer is retried.
                if (myCommander.setOffHook())
                    SenterLog.v("SDK", "setOffHook");
                else
                    throw new IllegalStateException("setOffHook\u5931\u8d25");
                return true;
            }
        }).booleanValue();
    }

    /**
     * 模拟挂机
     *
     * @throws IllegalStateException 命令未init调用或命令执行出错
     * @throws IOException           IO出错
     */
    @Override
    public boolean setOnHook() throws IOException, TimeoutException {
        SenterLog.v(TAG, "setOnHook");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                // Expects recvOnHookAck, with the same failure handling as setOffHook.
                if (myCommander.setOnHook())
                    SenterLog.v("SDK", "setOnHook");
                else
                    throw new IllegalStateException("setOnHook\u5931\u8d25");
                return true;
            }
        }).booleanValue();
    }

    /**
     * Unlike the mode and hook commands, the dial wrappers throw nothing when the answer type is
     * wrong. A false result only skips the log line and true is still returned, so only a missing
     * answer (after retries) or an IOException reaches the caller.
     */
    @Override
    public boolean sendDial0() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial0");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial0())
                    SenterLog.v("SDK", "sendDial0");
                return true;
            }
        }).booleanValue();
    }

    /**
     * The wrappers for 1 to 9, * and # repeat sendDial0 exactly and differ only in the commander
     * method they call.
     */
    @Override
    public boolean sendDial1() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial1");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial1())
                    SenterLog.v("SDK", "sendDial1");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial2() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial2");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial2())
                    SenterLog.v("SDK", "sendDial2");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial3() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial3");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial3())
                    SenterLog.v("SDK", "sendDial3");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial4() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial4");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial4())
                    SenterLog.v("SDK", "sendDial4");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial5() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial0");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial5())
                    SenterLog.v("SDK", "sendDial5");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial6() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial6");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial6())
                    SenterLog.v("SDK", "sendDial6");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial7() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial7");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial7())
                    SenterLog.v("SDK", "sendDial7");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial8() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial8");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial8())
                    SenterLog.v("SDK", "sendDial8");
                return true;
            }
        }).booleanValue();
    }

    @Override
    public boolean sendDial9() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial9");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDial9())
                    SenterLog.v("SDK", "sendDial9");
                return true;
            }
        }).booleanValue();

    }

    /**
     * Sends 0xef followed by the character code of '*' and expects recvDialStarAck.
     */
    @Override
    public boolean sendDialStar() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDialStar");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDialStar())
                    SenterLog.v("SDK", "sendDialStar");
                return true;
            }
        }).booleanValue();
    }

    /**
     * Sends 0xef followed by the character code of '#' and expects recvDialPoundAck.
     */
    @Override
    public boolean sendDialPound() throws IOException, TimeoutException {
        SenterLog.v(TAG, "sendDial0");
        if (myCommander == null)
            throw new IllegalStateException("Commander is null");

        return retry(new MyCommanderRetryalbe<Boolean>() {

            @Override
            public Boolean retry() throws java.util.concurrent.TimeoutException, IOException {
                if (myCommander.sendDialPound())
                    SenterLog.v("SDK", "sendDialPound");
                return true;
            }
        }).booleanValue();
    }

    /**
     * Private, so that instances come only from getInitialization.
     */
    private PhoneProtocolHelper() {
    }

    /**
     * @see 电话模块底层通讯器
     */
    private static final class MyCommander {
        /**
         * 仅供本地调用
         */
        private final SimpleCommander<Request, Response, ResponseFrame> innerCommander;
        /**
         * 仅供本地调用
         */
        private final ResponsePicker innerResponsePicker = new ResponsePicker();


        /**
         * @throws IOException 初始化失败
         * @see 初始化函数和反初始化函数必须匹配着来用
         */
        public void init() throws IOException {
            // Opens the connection through SimpleCommander. initPhone0 and uninitPhone keep the
            // pairing: a commander is uninitialised before its field is replaced or cleared.
            innerCommander.init();
        }

        /**
         * @see 初始化函数和反初始化函数必须匹配着来用
         */
        public void uninit() {
            innerCommander.uninit();
        }

        /**
         * Builds the executor table before any frame is sent. Each Request key maps to the
         * executor that sends its frame and the Response types it waits for. sendRingingHookAck is
         * registered with no response types, and setWait4Ringing with a listener executor instead
         * of a sender. sendReqestResult and setWite4RingingListener look executors up by key and
         * cast them, so registering the wrong executor class under a key would fail with
         * ClassCastException.
         */
        MyCommander() {
            SystemOper mSystemOper = SystemOper.getInstance();
            String telephoneSerialPortPath = mSystemOper.telephoneSerialPortPath();
            int telephoneBaudRate = mSystemOper.telephoneBaudRate();
            SenterLog.i("Phone", "open telephone, serial->" + telephoneSerialPortPath + ", baud rate->" + telephoneBaudRate);
            innerCommander = SimpleCommander.getInstance(telephoneSerialPortPath, telephoneBaudRate);
            // 设置电话模式
            innerCommander.addExecutor(
                    Request.setPhoneMode,
                    new RequestExector(Request.setPhoneMode, (byte) 0x00, Response.recvPhoneModeAck)
            );
            // 设置断开电话模式
            innerCommander.addExecutor(
                    Request.setDisconnPhoneMode,
                    new RequestExector(Request.setDisconnPhoneMode, (byte) 0x00, Response.recvDisconnPhoneMode)
            );
            // 模拟发送摘机动作
            innerCommander.addExecutor(
                    Request.setOffHook,
                    new RequestExector(Request.setOffHook, (byte) 0x00, Response.recvOffHookAck)
            );
            // 设置等待铃响
            innerCommander.addExecutor(
                    Request.setWait4Ringing,
                    new RequestExectorWithListener(Response.recvRingingStart, Response.recvRingingEnd)
            );
            // 模拟发送挂机动作
            innerCommander.addExecutor(
                    Request.setOnHook,
                    new RequestExector(Request.setOnHook, (byte) 0x00, Response.recvOnHookAck)
            );
            // 铃回复
            innerCommander.addExecutor(
                    Request.sendRingingHookAck,
                    new RequestExector(Request.sendRingingHookAck, (byte) 0x00)
            );
            // 拨号0
            innerCommander.addExecutor(
                    Request.sendDial0,
                    new RequestExector(Request.sendDial0, (byte) 0x00, Response.recvDial0Ack)
            );
            // 拨号1
            innerCommander.addExecutor(
                    Request.sendDial1,
                    new RequestExector(Request.sendDial1, (byte) 0x00, Response.recvDial1Ack)
            );
            // 拨号2
            innerCommander.addExecutor(
                    Request.sendDial2,
                    new RequestExector(Request.sendDial2, (byte) 0x00, Response.recvDial2Ack)
            );
            // 拨号3
            innerCommander.addExecutor(
                    Request.sendDial3,
                    new RequestExector(Request.sendDial3, (byte) 0x00, Response.recvDial3Ack)
            );
            // 拨号4
            innerCommander.addExecutor(
                    Request.sendDial4,
                    new RequestExector(Request.sendDial4, (byte) 0x00, Response.recvDial4Ack)
            );
            // 拨号5
            innerCommander.addExecutor(
                    Request.sendDial5,
                    new RequestExector(Request.sendDial5, (byte) 0x00, Response.recvDial5Ack)
            );
            // 拨号6
            innerCommander.addExecutor(
                    Request.sendDial6,
                    new RequestExector(Request.sendDial6, (byte) 0x00, Response.recvDial6Ack)
            );
            // 拨号7
            innerCommander.addExecutor(
                    Request.sendDial7,
                    new RequestExector(Request.sendDial7, (byte) 0x00, Response.recvDial7Ack)
            );
            // 拨号8
            innerCommander.addExecutor(
                    Request.sendDial8,
                    new RequestExector(Request.sendDial8, (byte) 0x00, Response.recvDial8Ack)
            );
            // 拨号9
            innerCommander.addExecutor(
                    Request.sendDial9,
                    new RequestExector(Request.sendDial9, (byte) 0x00, Response.recvDial9Ack)
            );
            // 拨号*
            innerCommander.addExecutor(
                    Request.sendDialStar,
                    new RequestExector(Request.sendDialStar, (byte) 0x00, Response.recvDialStarAck)
            );
            // 拨号#
            innerCommander.addExecutor(
                    Request.sendDialPound,
                    new RequestExector(Request.sendDialPound, (byte) 0x00, Response.recvDialPoundAck)
            );
            // Installs the picker that turns incoming bytes into ResponseFrame objects; the
            // executors registered above only ever see frames that it produces.
            innerCommander.setResponsePicker(innerResponsePicker);
        }

        /**
         * 设置电话模式
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean setPhoneMode() throws java.util.concurrent.TimeoutException, IOException {
            // Sends the mode frame and reports whether the answer is recvPhoneModeAck; no answer
            // becomes a TimeoutException.
            return this.sendReqestResult(Request.setPhoneMode, Response.recvPhoneModeAck);
        }

        /**
         * 设置断开电话模式
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean setDisconnPhoneMode() throws java.util.concurrent.TimeoutException, IOException {
            return this.sendReqestResult(Request.setDisconnPhoneMode, Response.recvDisconnPhoneMode);
        }

        /**
         * 设置模拟摘机状态
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean setOffHook() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.setOffHook, Response.recvOffHookAck);
        }

        /**
         * 设置模拟挂机状态
         *
         * @throws java.util.concurrent.TimeoutException 超时
         * @throws IOException                 IO出错
         */
        public boolean setOnHook() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.setOnHook, Response.recvOnHookAck);
        }

        /**
         * 设置等待铃响
         */
        public void setWite4RingingListener(final RingReceived r) {
            // The setWait4Ringing key is never sent as a frame. It only names the listener
            // executor registered in the constructor, which is why the cast is to
            // RequestExectorWithListener.
            RequestExectorWithListener e = (RequestExectorWithListener) innerCommander.getExecutor(Request.setWait4Ringing);
            // Attaches a new listener wrapping r. The listener runs for each frame of a registered
            // ring type, not in the caller's flow.
            e.setLisener(new SimpleCommanderPlus.ExecutorWithLisener.Lisener<ResponseFrame>() {

                @Override
                protected void onNewResponse(ResponseFrame newResponse) {
                    SenterLog.e("SDK", "\u6536\u5230\u76d1\u542c");
                    if (r != null) {
                        if (SenterLog.allow())
                            SenterLog.e("SDK", "\u6536\u5230\u76d1\u542c\uff1a" + SimpleCommander.BytesTools.hexStringOf(newResponse.getResponseType().getResponse()));
                        // Types are compared by their two code bytes: recvRingingStart (0xdd 0xad)
                        // reports 1 and recvRingingEnd (0xde 0xad) reports 0. Any other type
                        // reaching the listener is ignored.
                        if (Response.isEqual(newResponse.getResponseType(), Response.recvRingingStart)) {
                            r.OnRingReceive(1);
                        } else if (Response.isEqual(newResponse.getResponseType(), Response.recvRingingEnd)) {
                            r.OnRingReceive(0);
                        }
                    } else {
                        SenterLog.e("SDK", "setWite4Ringing-->\u76d1\u542c\u5230null");
                    }
                }
            });
            // execute only registers the two ring types with the dispatcher and returns null, so
            // this call returns at once and ring notices arrive later through onNewResponse.
            e.execute(null);
        }

        /**
         * 铃回复
         *
         * @throws IOException IO出错
         */
        public boolean sendRingingHookAck() throws IOException {
            // Sends the fixed frame and never compares an answer type, because this executor was
            // registered with no response types.
            return this.sendReqestNoResult(Request.sendRingingHookAck);
        }

        /**
         * 模拟拨号0
         *
         * @throws java.util.concurrent.TimeoutException 超时
         * @throws IOException                 IO出错
         */
        public boolean sendDial0() throws IOException, java.util.concurrent.TimeoutException {
            // Each dial method pairs a Request with the Response whose code bytes are the same,
            // 0xef followed by the character code, so dialling '0' sends and expects EF 30.
            return this.sendReqestResult(Request.sendDial0, Response.recvDial0Ack);
        }

        /**
         * 模拟拨号1
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial1() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial1, Response.recvDial1Ack);
        }

        /**
         * 模拟拨号2
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial2() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial2, Response.recvDial2Ack);
        }

        /**
         * 模拟拨号3
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial3() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial3, Response.recvDial3Ack);
        }

        /**
         * 模拟拨号4
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial4() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial4, Response.recvDial4Ack);
        }

        /**
         * 模拟拨号5
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial5() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial5, Response.recvDial5Ack);
        }

        /**
         * 模拟拨号6
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial6() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial6, Response.recvDial6Ack);
        }

        /**
         * 模拟拨号7
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial7() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial7, Response.recvDial7Ack);
        }

        /**
         * 模拟拨号8
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial8() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial8, Response.recvDial8Ack);
        }

        /**
         * 模拟拨号9
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDial9() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDial9, Response.recvDial9Ack);
        }

        /**
         * 模拟拨号*
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDialStar() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDialStar, Response.recvDialStarAck);
        }

        /**
         * 模拟拨号#
         *
         * @throws TimeoutException 超时
         * @throws IOException      IO出错
         */
        public boolean sendDialPound() throws IOException, java.util.concurrent.TimeoutException {
            return this.sendReqestResult(Request.sendDialPound, Response.recvDialPoundAck);
        }

        /**
         * 发送命令并比较回应类型
         *
         * @throws TimeoutException 命令没有返回
         */
        private boolean sendReqestResult(Request request, Response response) throws IOException, java.util.concurrent.TimeoutException {
            // The request argument is passed to execute, but RequestExector ignores it and sends
            // the frame fixed when it was built. A null result is treated as no answer and turned
            // into a TimeoutException for retry to handle.
            ResponseFrame frame = ((RequestExector) innerCommander.getExecutor(request)).execute(request);
            if (frame == null) {
                throw new java.util.concurrent.TimeoutException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de");
            }
            try {
                // A frame of another known type returns false rather than throwing, and each
                // wrapper decides what false means.
                return Response.isEqual(response, frame.getResponseType());
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException();
            }
        }

        /**
         * 发送不需要回应的命令
         */
        private boolean sendReqestNoResult(Request request) throws IOException {
            ((RequestExector) innerCommander.getExecutor(request)).execute(null);
            // The result of execute is discarded, so this returns true whenever the send did not
            // throw.
            return true;
        }

        /**
         * 协议帧与协议帧回应帧帧结构相同
         */
        public enum Response {
            /**
             * Each constant holds two code bytes. The int arguments are narrowed to byte, so 0xda
             * (218) is stored as -38, and ValueOf and isEqual compare these stored bytes.
             */
            recvPhoneModeAck(0xda, 0xae),
            recvOffHookAck(0xdb, 0xae),
            recvOnHookAck(0xdc, 0xae),
            recvDisconnPhoneMode(0xdf, 0xae),
            /**
             * Dial acknowledgements use 0xef and the character code of the dialled symbol, which
             * are the same bytes as the matching Request constants.
             */
            recvDial0Ack(0xef, '0'),
            recvDial1Ack(0xef, '1'),
            recvDial2Ack(0xef, '2'),
            recvDial3Ack(0xef, '3'),
            recvDial4Ack(0xef, '4'),
            recvDial5Ack(0xef, '5'),
            recvDial6Ack(0xef, '6'),
            recvDial7Ack(0xef, '7'),
            recvDial8Ack(0xef, '8'),
            recvDial9Ack(0xef, '9'),
            recvDialStarAck(0xef, '*'),
            recvDialPoundAck(0xef, '#'),
            /**
             * The two ring notices share the second byte 0xad and differ in the first. They are
             * the only types the listener executor is built with.
             */
            recvRingingStart(0xdd, 0xad),
            recvRingingEnd(0xde, 0xad);

            /**
             * Runs once per constant when the enum is initialised. The array initializer runs
             * before this body, so the array already exists when it is written.
             */
            Response(final int b0, final int b1) {
                this.response[0] = (byte) b0;
                this.response[1] = (byte) b1;
            }

            /**
             * 回应码2字节
             */
            private final byte[] response = new byte[2];

            public byte[] getResponse() {
                return response;
            }

            /**
             * @param response
             * @return null if hv none. the hv the Enum if hv.
             * @see 如不能匹配，则返回null
             */
            public static final Response ValueOf(byte[] response) {
                /**
                 * @see功能等同于Enum.ValueOf(class, name),但Enum.ValueOf(class, name)不好用，有可能抛出异常。
                 */
                for (Response e : Response.values()) {
                    // Linear search in declaration order. Every constant has a distinct byte pair,
                    // so at most one can match. Only the first two elements of the argument are
                    // read, and callers pass exactly bytes 1 and 2 of a frame.
                    if ((e.getResponse()[0] == response[0])
                            && (e.getResponse()[1] == response[1])
                            )
                        return e;
                }
                // Null marks an unknown pair; the picker relies on it to reject a false frame
                // start.
                return null;
            }

            /**
             * Compares code bytes rather than identity; because the pairs are unique, this gives
             * the same answer as ==. Both arguments must be non-null.
             */
            public static boolean isEqual(final Response l, final Response r) {
                return (l.getResponse()[0] == r.getResponse()[0])
                        && (l.getResponse()[1] == r.getResponse()[1]);

            }
        }

        /**
         * 协议帧与协议帧回应帧结构相同
         */
        private enum Request {
            /**
             * Mode and hook requests use second bytes 0xca, 0xcb, 0xcc and 0xcf, while their
             * answers use 0xae with the same first byte. For example, setOffHook sends DB CB and
             * expects DB AE.
             */
            setPhoneMode(0xda, 0xca),
            setOffHook(0xdb, 0xcb),
            setOnHook(0xdc, 0xcc),
            /**
             * Used only as a map key for the listener executor; no frame is ever built from this
             * code.
             */
            setWait4Ringing(0xff, 0xff),
            setDisconnPhoneMode(0xdf, 0xcf),
            sendDial0(0xef, '0'),
            sendDial1(0xef, '1'),
            sendDial2(0xef, '2'),
            sendDial3(0xef, '3'),
            sendDial4(0xef, '4'),
            sendDial5(0xef, '5'),
            sendDial6(0xef, '6'),
            sendDial7(0xef, '7'),
            sendDial8(0xef, '8'),
            sendDial9(0xef, '9'),
            sendDialStar(0xef, '*'),
            sendDialPound(0xef, '#'),
            /**
             * Sent without expecting an answer. Its code 0xde 0xae differs from the ring-end
             * notice 0xde 0xad only in the second byte.
             */
            sendRingingHookAck(0xde, 0xae);

            /**
             * 命令码2字节
             */
            private final byte[] request = new byte[2];

            Request(final int b0, final int b1) {
                this.request[0] = (byte) b0;
                this.request[1] = (byte) b1;
            }

            public byte[] getRequest() {
                return request;
            }
        }

        /**
         * 请求帧结构,固定为5字节 0xAA+2字节ID+1字节FILL（填充）+0xBB
         */
        private static final class RequestFrame extends SimpleCommander.FrameOfCommandAbstract {
            /**
             * 根据协议,命令码为2个字节
             */
            private final byte[] cmd;

            /**
             * 填充字节
             */
            private final byte byte4fillframe;

            /**
             * Keeps a reference to the request's code array, so the frame bytes are fixed when the
             * executor is built.
             */
            public RequestFrame(final Request cmd, final byte byte4fillframe) {
                this.cmd = cmd.getRequest();
                this.byte4fillframe = byte4fillframe;
            }

            @Override
            public byte[] getFrameByBytes() {
                // Assembles start byte, code, fill and end byte. For setOffHook with fill 0x00
                // this yields AA DB CB 00 BB.
                final SimpleCommander.BytesTools.BytesBuilder bb = SimpleCommander.BytesTools.newBytesBuilder();
                bb.append((byte) 0xaa);
                bb.append(cmd);
                bb.append(byte4fillframe);
                bb.append((byte) 0xbb);
                return bb.toByteArray();
            }

        }

        /**
         * 回应帧结构,固定为5字节 0x55+2字节ID+1字节FILL（填充）+0x0D
         */
        private static final class ResponseFrame extends SimpleCommander.FrameOfResponseAbstract<Response> {
            /**
             * Decoded type of the frame, or null when bytes 1 and 2 match no Response. Frames made
             * by the picker always have a known type, because it checks ValueOf before building
             * them.
             */
            Response respType;

            /**
             * Checks the same layout the picker checks: exactly 5 bytes, starting with 0x55 and
             * ending with 0x0d. A null array throws NullPointerException and any other shape
             * throws IllegalArgumentException, both of which the picker catches as
             * RuntimeException.
             */
            public ResponseFrame(final byte[] bytes) {
                if (bytes == null)
                    throw new NullPointerException();
                {
                    final int length = bytes.length;
                    if (
                            (length != 5)
                                    ||
                                    (bytes[0] != 0x55)
                                    ||
                                    (bytes[length - 1] != 0x0d)
                            ) {
                        throw new IllegalArgumentException();
                    }
                }

                // Byte 3, the fill byte, is not inspected. For example, 55 DB AE 00 0D gives
                // recvOffHookAck.
                respType = Response.ValueOf(new byte[]{bytes[1], bytes[2]});
            }

            @Override
            public Response getResponseType() {
                return respType;
            }


        }

        /**
         * 发送请求帧并等待回应的执行器，超时150ms，不可中断
         */
        private static final class RequestExector extends SimpleCommanderPlus.ExecutorAbortableQueuedInterchangeablyUninterruptableAbstract<
                Response,
                ResponseFrame,
                Request,
                ResponseFrame> {
            /**
             * Frame built once from the Request and fill byte, and sent unchanged on every
             * execute.
             */
            RequestFrame mReq;

            public RequestExector(final Request req, final byte byte4fillframe, final Response... orders) {
                // Passes a wait of 150 to the base executor, disables aborting, and forwards the
                // accepted Response types. For sendRingingHookAck, an empty array is forwarded.
                super(150L,
                        SimpleCommanderPlus.ExecutorAbortableAbstract.AbortMode.Unabort,
                        SimpleCommanderPlus.ExecutorAbortableAbstract.AbortableMode.Unabortable,
                        orders);
                this.mReq = new RequestFrame(req, byte4fillframe);
            }

            @Override
            protected byte[] getFrameBytesToSend(final Request cmd) {
                // cmd is ignored and the bytes always come from mReq, which is why
                // sendReqestNoResult can pass null.
                return mReq.getFrameByBytes();
            }

            /**
             * 预执行命令
             */
            @Override
            protected void preExecuteDo() {
                super.preExecuteDo();
                // Runs before each send, after the base preparation, and clears the responses
                // gathered earlier, so the answer to this send is not mixed up with earlier ones.
                this.clearReceivedResponses();
            }

            // 当收到回应时会回调此函数，此处把返回值原样返回
            @Override
            protected ResponseFrame processResponse(ResponseFrame fullyResponsePackage) {
                return fullyResponsePackage;
            }


        }

        /**
         * Executor that sends nothing; it exists to route unsolicited ring frames to a listener.
         */
        private static final class RequestExectorWithListener extends SimpleCommanderPlus.ExecutorWithLisener<Response, ResponseFrame, SimpleCommander.Null, SimpleCommander.Null> {

            /**
             * respList names the Response types handed to the base class for dispatch; the
             * constructor of MyCommander passes recvRingingStart and recvRingingEnd.
             */
            public RequestExectorWithListener(final Response... respList) {
                super(respList);
            }

            @Override
            public SimpleCommander.Null execute(final SimpleCommander.Null cmd) {
                // Registration happens on every execute, which setWite4RingingListener calls after
                // attaching its listener.
                this.registerResponseTypes2Dispather();
                return null;
            }

        }

        /**
         * 本地内部使用,供innerCommander使用
         */
        private static final class ResponsePicker extends SimpleCommander.ResponsePickerAbstract<ResponseFrame> {

            private final static String TAG = "SDK PhoneProtocolHelper.Commander.ResponsePicker";

            /**
             * Consumes bytes from the front of the buffer and appends whole frames to
             * pickedPackages. Bytes are dropped until 0x55 leads, and the method returns when
             * fewer than 5 remain. A leading 0x55 is also dropped when bytes 1 and 2 name no
             * Response or byte 4 is not 0x0d; otherwise 5 bytes are taken as one frame. A partial
             * frame stays in the buffer for the next call.
             */
            @Override
            public void pick(final List<Byte> bytesOfRingBuffer, final List<ResponseFrame> pickedPackages) {
                if (SenterLog.allow())
                    SenterLog.i(TAG, "\u5f53\u524d\u7f13\u51b2\u533a\u5b57\u8282\uff1a" + SimpleCommander.BytesTools.hexStringOf(bytesOfRingBuffer));

                while (true) {
                    // length is read before the leading-byte check, but every branch that removes
                    // a byte continues the loop, so it is read again before the length test uses
                    // it.
                    final int length = bytesOfRingBuffer.size();

                    // The empty branch lets a leading 0x55 or an empty buffer fall through to the
                    // length check, and an empty buffer then returns there.
                    if (
                            (bytesOfRingBuffer.size() <= 0)
                                    ||
                                    (bytesOfRingBuffer.get(0) == 0x55)
                            ) {
                    } else {
                        final byte[] byteRemoved = new byte[]{bytesOfRingBuffer.get(0)};
                        if (SenterLog.allow())
                            SenterLog.w(TAG, "\u820d\u5f03\u4e00\u4e2a\u4e0d\u6210\u5e27\u7684\u5b57\u8282\uff1a" + SimpleCommander.BytesTools.hexStringOf(byteRemoved));
                        // Only one byte is dropped at a time, so the picker resynchronises byte by
                        // byte. For example, 12 34 55 DA AE 00 0D loses 12, then 34, and then
                        // yields one frame.
                        bytesOfRingBuffer.remove(0);
                        continue;
                    }

                    // 根据协议，每包长度5字节
                    if (length < 5) {
                        // Returning leaves a possible partial frame in place, to be completed by
                        // bytes that arrive later.
                        return;
                    }

                    if (null == Response.ValueOf(new byte[]{
                            bytesOfRingBuffer.get(1),
                            bytesOfRingBuffer.get(2)
                    })) {
                        // A 0x55 followed by an unknown code counts as noise. Only that byte is
                        // dropped, so a real frame starting at a later 0x55 is still found.
                        bytesOfRingBuffer.remove(0);
                        continue;
                    }

                    if (
                            bytesOfRingBuffer.get(4) != 0x0d
                            ) {
                        // A wrong end byte is handled the same way: only the leading 0x55 is
                        // dropped before the search resumes.
                        bytesOfRingBuffer.remove(0);
                        continue;
                    }
                    // For example, 55 DA AE 00 0D 55 EF gives recvPhoneModeAck and removes five
                    // bytes; the next pass returns with 55 EF left waiting.
                    final byte[] bytesOfPackage = SimpleCommander.BytesTools.subBytesOf(bytesOfRingBuffer, 0, 5);
                    // Bytes are removed before the frame is built, so a frame that fails to build
                    // is still consumed and the loop does not stall on it.
                    bytesOfRingBuffer.subList(0, 5).clear();

                    try {
                        // Construction repeats the length, start and end checks made above. If it
                        // throws anyway, the exception is logged and the frame is dropped rather
                        // than stopping the picker.
                        pickedPackages.add(new ResponseFrame(bytesOfPackage));
                        if (SenterLog.allow())
                            SenterLog.i(TAG, "\u6210\u5e27\uff1a" + SimpleCommander.BytesTools.hexStringOf(bytesOfPackage));
                    } catch (final RuntimeException e) {
                        e.printStackTrace();
                        if (SenterLog.allow())
                            SenterLog.w(TAG, "\u820d\u5f03\u4e00\u4e2a\u5f02\u5e38\u7684\u5e27\uff1a" + SimpleCommander.BytesTools.hexStringOf(bytesOfPackage));
                    }
                }
            }
        }

    }
}
