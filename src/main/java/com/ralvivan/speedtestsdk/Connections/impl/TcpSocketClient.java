/*
 * Connects to a TCP server and turns its byte stream into framed messages for a static callback.
 * The constructor calls connectToServer, which starts a Prepare thread that opens the socket with
 * a 10-second timeout and reports the result to a Handler on the constructing thread. A failed
 * attempt is retried up to three attempts in all, then reported to the callback as cmd 180. On
 * success the Handler starts a Reader, which queues each read in rveResult_tcp, and a single
 * static TcpDoSplitRevThread, which cuts frames from 0xDD to 0xEE 0xFF and passes on those that
 * pass the checksum. The callback, queue, run flag, pause flag and splitter are static and shared
 * by every instance, and close() stops the threads and streams.
 */
package com.ralvivan.speedtestsdk.Connections.impl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnection;
import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpSocketClient implements IConnection {


    private static final String TAG = "TcpSocketClient";

    public static final int WHAT_SERVER_CONSTRACTION_DONE = 0X101;
    public static final int WHAT_SERVER_CLOSED = 0X102;
    public static final int WHAT_SERVER_WRITE = 0X103;
    public static final int WHAT_SERVER_CLIENT_QUIT = 0X104;
    public static final int WHAT_SERVER_REPORT = 0X110;

    /**
     * Holds at most 50 chunks; when it is full the reader drops the newly read chunk.
     */
    public static ArrayBlockingQueue<byte[]> rveResult_tcp = new ArrayBlockingQueue<byte[]>(50);
    /**
     * Static, and replaced by every constructor and by setFromChannelRevCallBack, so the latest
     * callback receives the frames of the one shared splitter.
     */
    private static IConnectionServerCallback notify;//协议解析里接收数据回调

    private Prepare prepareThread;
    /** The box's address; the system property points it elsewhere (the code's address by default). */
    public  String host = System.getProperty("speedtestsdk.box.host", "203.0.113.1");
    /**
     * Overwritten by the constructor argument before the first connect.
     */
    public  int port = 15566;
    private InputStream inputStream;
    private Socket socket;
    private OutputStream outputStream;
    private Reader readerThread;
    /**
     * Reused read buffer, so each read takes at most 64 bytes before the next read overwrites it.
     */
    private byte[] buffer;

    /**
     * Set by Prepare after a successful connect and cleared by close().
     */
    private boolean isconnect = false;

    /**
     * Connecting starts at once on a background thread. The call must come from a thread with a
     * Looper, because connectToServer creates a Handler bound to it.
     */
    public TcpSocketClient(IConnectionServerCallback notify, int port) {
        TcpSocketClient.notify = notify;
        this.port = port;
        buffer = new byte[64];
        connectToServer();
    }



    boolean firstpacket_flag = true;
    /**
     * Counts Handler messages since the last success or final failure, which bounds the retries.
     */
    int connect_count = 0;
    int max_connect_count = 3;
    boolean isRunReader = false;
    /**
     * Starts from a clean state: close() stops any earlier threads and streams before a new
     * Handler and Prepare thread are created.
     */
    public void connectToServer() {
        close();
        @SuppressLint("HandlerLeak") Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Counted for every message, success included, and success resets it. Trace with
                // three failures: counts 1 and 2 are below 3 and retry; count 3 closes, reports
                // cmd 180 and resets the count to 0.
                connect_count++;
                LogUtil.d(TAG, "上次没连上服务器，再连一次");

                if (msg.what == 1) {
                    connect_count = 0;
                    readerThread = new Reader();
                    isRunReader = true;
                    readerThread.start();
                    // Must be true before the splitter starts, because its loop exits at once if
                    // the flag is false, and close() had cleared it.
                    rvetheadflaglive = true;
                    startRevSplitRevThread();
                    LogUtil.d(TAG, "连上服务器");
                } else if (connect_count < max_connect_count) {
                        close();
                        connectToServer();
                } else {
                    close();
                    // cmd 180 with a null frame is what this class sends on each connection
                    // failure or loss; here it follows the last retry.
                    notify.onNotify(180, 0, 0,null);
                    connect_count=0;
                }
            }
        };
        if (prepareThread != null) {

            prepareThread = null;
        }
        // close() at the top has already cleared prepareThread, so each call starts a fresh
        // Prepare thread with its own Handler.
        if (prepareThread == null) {
            prepareThread = new Prepare(h);
            prepareThread.start();
        }
    }


    /**
     * Replaces the static callback for all instances, including the one the running splitter
     * calls.
     */
    public   static void setFromChannelRevCallBack(IConnectionServerCallback notify) {
        TcpSocketClient.notify=notify;


    }

    @Override
    public void disconnectRemoteDevice() {
        close();
    }

    /**
     * Each stream and the socket are closed and nulled in turn. If one close throws, the later
     * ones are skipped, and close() only logs the exception.
     */
    public void closeStreams() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Marks the link down, stops the Prepare and Reader threads, clears both run flags, stops the
     * splitter, then closes the streams. On repeated calls the fields are already null and little
     * remains to do.
     */
    public void close() {
        isconnect = false;
        if (prepareThread != null) {
            if (prepareThread.isAlive()) {
                prepareThread.interrupt();
            }
            prepareThread = null;
        }
        stopReaderThread();
        // Clearing this also ends the splitter's loop at its next check.
        rvetheadflaglive = false;
        isRunReader=false;
        stopRevSplitRevThread();

        try {
            closeStreams();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean write(final byte[] data) {


        // Returns false only if the link is not open or data is empty. Otherwise it returns true
        // before sending, because the write runs on a new thread and a failure there is only
        // logged.
        if (outputStream == null || socket == null || data.length <= 0) {
            Log.e(TAG, "通道未建立，数据未发送：");
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // Read once into a local so a close() on another thread cannot null the field
                    // between the check and the write.
                    OutputStream out = outputStream;
                    if (out == null || socket == null || data.length <= 0) {
                        return;
                    }
                    out.write(data);
                    Log.d(TAG, "已发送数据：" + BytesTools.hexStringOf(data));

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "数据发送失败" + e);
                }
            }
        }.start();

        return true;

    }



    /**
     * Runs until end of stream, an interrupt, isRunReader turning false, or an exception; each
     * read blocks on the socket.
     */
    private class Reader extends Thread {

        @Override
        public void run() {
            try {

                // Drops chunks from an earlier connection so they cannot join the new stream's
                // first frame.
                rveResult_tcp.clear();
                Log.v(TAG, "进入收消息线程 ");

                int num = 0;
                do {
                    // Reads up to 64 bytes; -1 means the server closed the stream.
                    num = inputStream.read(buffer);
                    if (-1 == num) {
                        // Only an unexpected end is reported. If close() already cleared
                        // isRunReader or interrupted this thread, the loop just ends.
                        if (isRunReader && !isInterrupted()) {
                            close();
                            notify.onNotify(180, 0, 0,null);
                        }
                        break;
                    }

                    if ((isInterrupted()) || (!isRunReader)) {
                        break;
                    } else {
                        // Raised again on every read so the splitter loop keeps running while data
                        // arrives.
                        rvetheadflaglive = true;
                    }

                    // Copied because the next read reuses buffer.
                    byte[] cacheBytes = BytesTools.subBytesOf(buffer, 0, num);
                    if (!rveResult_tcp.offer(cacheBytes)) {
                        Log.w(TAG, "queue full, chunk dropped");
                    }
                } while (!isInterrupted());
                // Ends the splitter loop once the reader has stopped.
                rvetheadflaglive = false;
            } catch (Exception e) {
                // Any exception from the read is reported as cmd 180 and clears both run flags.
                notify.onNotify(180, 0, 0,null);
                Log.e(TAG, "read e1");
                e.printStackTrace();
                rvetheadflaglive = false;
                isRunReader=false;
            }
        }

    }

    /**
     * One connection attempt; the outcome goes to the Handler as what 1 for connected or what 2
     * for failed.
     */
    public class Prepare extends Thread {

        Handler h;

        public Prepare(Handler h) {
            this.h = h;
        }

        @Override
        public void run() {
            Message msg = null;
            try {

                socket = new Socket();
                InetSocketAddress dest = new InetSocketAddress(host, port);
                try {
                    socket.connect(dest, 10 * 1000);
                    //connect方法，如果不能连接，它的超时时间，是与具体设备和它的系统实现有关
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();

                    // what 1 is sent before isconnect is set, so the Handler can run while
                    // isconnect() still returns false.
                    msg = h.obtainMessage();
                    msg.what = 1;
                    h.sendMessage(msg);
                    isconnect=true;
                } catch (SocketException e) {
                    Log.e(TAG, "失败了" + e.getMessage().toString());
                    // An interrupt means close() stopped this attempt, so no failure message is
                    // sent and no retry follows.
                    if (isInterrupted()) {
                        return;
                    }
                    close();
                    msg = h.obtainMessage();
                    msg.what = 2;
                    h.sendMessage(msg);
                }
            } catch (Exception e) {
                // A connect timeout (SocketTimeoutException is not a SocketException) or an
                // unresolved host lands here and is handled the same way as above.
                Log.i(TAG, "终止Prepare线程出现的异常:" + e.getMessage());
                e.printStackTrace();
                if (isInterrupted()) {
                    return;
                }
                close();
                msg = h.obtainMessage();
                msg.what = 2;
                h.sendMessage(msg);
            }

        }
    }

    /**
     * Run flag for the Reader and the splitter. Being static, it is separate from
     * Utils.rvetheadflaglive and shared by every TcpSocketClient.
     */
    public static boolean rvetheadflaglive = false;
    public static final int ARG1_OK = 1;
    public static final int ARG1_FAILED = 2;

    /**
     * Does nothing unless the reader is alive. An interrupt does not unblock a socket read, so the
     * reader notices it only after its current read returns.
     */
    public void stopReaderThread() {
        if (readerThread != null && readerThread.isAlive()) {
            readerThread.interrupt();
            readerThread = null;
            isRunReader=false;
        }
    }

    public boolean isconnect() {
        return isconnect;
    }

    public void setIsconnect(boolean isconnect) {
        this.isconnect = isconnect;
    }

    /**
     * Empty, because connecting starts from the constructor through connectToServer.
     */
    @Override
    public void connectRemoteDevice(Object o) {
    }



    /**
     * Static pause switch for the single splitter.
     */
    public static boolean tcpSplitFlag = false;
    private static TcpDoSplitRevThread mreceiveSplitThread = null;//解析接收的协议数据

    /**
     * Creates the splitter only when none exists; close() stops it first, so a reconnect gets a
     * new one.
     */
    public void startRevSplitRevThread() {
        if (mreceiveSplitThread == null) {
            mreceiveSplitThread = new TcpDoSplitRevThread();
            // Set before the start: a splitter that finds it clear drops the queued chunks.
            tcpSplitFlag=true;
            mreceiveSplitThread.start();
        }
    }

    /**
     * Pauses splitting. Meanwhile the splitter empties the queue and any partial frame every 100
     * ms, so data from the pause is discarded.
     */
    public void interruptRevSplitRevThread()
    {
        tcpSplitFlag=false;
    }


    public void reStartRevSplitRevThread()
    {
        tcpSplitFlag=true;
    }


    /**
     * Interrupts and forgets the splitter; its loop ends at the next check, or when its sleep is
     * interrupted.
     */
    public void stopRevSplitRevThread() {
        if (mreceiveSplitThread != null) {
            mreceiveSplitThread.interrupt();
            mreceiveSplitThread = null;
            tcpSplitFlag=false;
        }
    }

    /**
     * Uses the same framing as SerialPortServer's splitter, except that frames failing CheckSUM
     * are dropped without a log.
     */
    public static class TcpDoSplitRevThread extends Thread {
        @Override
        public void run() {
            byte[] pend = new byte[]{};//存放不完整帧数据

            byte[] head = new byte[]{(byte) 0xdd};//帧头标识数据
            byte[] end = new byte[]{(byte) 0xee, (byte) 0xff};//帧尾标识数据
            Log.d(TAG, "run flag-->" + rvetheadflaglive);
            // Exits when rvetheadflaglive turns false, which both close() and the end of the
            // Reader cause.
            while ((rvetheadflaglive && (!isInterrupted()))) {
                if(!tcpSplitFlag)
                {
                    try {
                        sleep(100);
                        // A partial frame from before the pause is dropped so it is not joined to
                        // the first chunk after it.
                        pend = new byte[]{};
                        rveResult_tcp.clear();
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                else {

                    byte[] cur1 = null;
                    cur1 = rveResult_tcp.poll(); //当队列是空的时候，poll会立即返回null。
                    if (cur1 == null) {
                        try {
                            sleep(100);
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    byte[] build = cur1;//完整数据帧容器
                    if (pend.length != 0) {
                        // Example: pend [DD 01] plus chunk [02 EE FF] gives [DD 01 02 EE FF], one
                        // complete frame.
                        build = Utils.concatAll(pend, new byte[][]{cur1});
                    }

                    while ((rvetheadflaglive && (!isInterrupted()))) {

                        // Trace for build [11 DD 05 EE FF DD 06]. The head is at 1 and the end at
                        // 3, so bytes 1..4 form a frame and build becomes [DD 06]. On the next
                        // pass no end is found, so pend keeps [DD 06].
                        int headPos = BytesTools.indexOf(build, head);//寻找帧头部标志的位置
                        if (headPos == -1) {//如果已有的数据帧没有帧头标志，那么表示已有的数据帧是无用的了，break循环继续获取数据帧。
                            pend = new byte[]{};
                            break;
                        } else {//有帧头标志的情况下，表示帧里有数据。
                            int endPos = BytesTools.indexOf(build, end);  //寻找帧尾标志的位置
                            if (endPos == -1) {//如果已有的数据帧没有帧尾标志，那么表示数据帧的尾部数据还在后面继续获得，保留数据break循环继续获取数据帧
                                pend = BytesTools.subBytesOf(build, headPos, build.length);// 包含头不包含尾
                                break;
                            } else if (endPos > headPos) {//帧尾的位置大于帧头的位置表示有帧头有帧尾是个完整的数据帧
                                //                    <---------curFrame------------>
                                //--------------pend---------headPos-------endPos--------------------
                                byte[] curFrame = BytesTools.subBytesOf(build, headPos, endPos + end.length);// 包含头和尾，得到一个完整的数据帧
                                boolean b = Utils.CheckSUM(curFrame);
                                if (b) {
                                    LogUtil.i(TAG,"curFrame[7] ==== "+ curFrame[7]);
                                    // curFrame[7] is a signed byte, so a command byte of 0x80 or
                                    // above arrives as a negative int.
                                    notify.onNotify(curFrame[7], curFrame.length, 0, curFrame);//向上层回调一个完整的可用数据帧
                                }
                                // Keeps only the bytes after this frame's tail, so further frames
                                // in the same chunk are found on the next pass.
                                build = BytesTools.subBytesOf(build, endPos + end.length, build.length);//从帧尾之后保留剩余数据
                            } else if (endPos < headPos) {//end数据帧中存在头部废字段
                                // Example: [EE FF DD 07] is cut to [DD 07], dropping the bytes
                                // ahead of the head.
                                build = BytesTools.subBytesOf(build, headPos, build.length);
                            } else if (endPos == headPos)//头尾标志相同引起混乱，抛出异常
                            {
                                // An exception thrown here ends the splitter thread.
                                throw new RuntimeException("帧头尾的标识不能相同");
                            }
                        }
                    }

                }
            }

        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

    }
}
