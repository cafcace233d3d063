/*
 * Reads a serial port and turns its byte stream into framed messages for a protocol callback.
 * connectRemoteDevice opens the port path that a SystemOper supplies and starts a reader thread.
 * Every 50 ms that thread puts whatever bytes are available into rveResult_spp as one chunk. A
 * single static DoSplitRevThread drains the queue, cuts out frames that run from 0xDD to 0xEE
 * 0xFF, and passes those that pass the checksum to the callback. Both threads run while
 * Utils.rvetheadflaglive is true, and splitFlag pauses the splitter. write sends on the caller's
 * thread, and disconnectRemoteDevice stops everything and drops the singleton.
 */
package com.ralvivan.speedtestsdk.Connections.impl;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnection;
import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.BytesTools;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class SerialPortServer implements IConnection {
    /**
     * Static so that the static splitter thread can reach it; it holds whatever callback the most
     * recent constructor call received.
     */
    private static IConnectionServerCallback ToProtocolCallbackNotify;//协议解析里接收数据回调

    public SerialPortServer(IConnectionServerCallback FromChannelRevCallback) throws IOException {
        ToProtocolCallbackNotify = FromChannelRevCallback;
    }


    public final static String TAG = "SerialPortServer";
    //本类维持单例场景，使用这个内部变量
    public static SerialPortServer mSingleSerialPortServer;

    /**
     * Builds the instance on the first call only, so while it exists the callback passed to later
     * calls is ignored. disconnectRemoteDevice clears the instance, so the next call builds a new
     * one and replaces the static callback.
     */
    public static synchronized SerialPortServer getInstance(IConnectionServerCallback FromChannelRevCallback) throws IOException {
        if (null == mSingleSerialPortServer) {
            mSingleSerialPortServer = new SerialPortServer(FromChannelRevCallback);
        }
        return mSingleSerialPortServer;
    }


    /**
     * Holds at most 50 chunks; when it is full the reader drops the newly read chunk.
     */
    public static ArrayBlockingQueue<byte[]> rveResult_spp = new ArrayBlockingQueue<byte[]>(50);
    private Thread mThread;
    private FileDescriptor mSerialPort;
    private FileOutputStream mSerialPortOutputStream;


    /**
     * Expects a SystemOper: any other object fails the cast, and null fails at
     * telephoneSerialPortPath. A second call interrupts the old reader, closes the old descriptor
     * and opens a fresh one, so it also works as a reconnect.
     */
    @Override
    public void connectRemoteDevice(Object object) {

        Log.v(TAG, "serialPortInit");
        SystemOper systemOper = null;
        systemOper = (SystemOper) object;

        if (null != mThread) {
            mThread.interrupt();
        }
        try {
            if (null != mSerialPort) {
                SerialPort.close(mSerialPort);
                mSerialPort = null;
            }
            String path = systemOper.telephoneSerialPortPath();
            mSerialPort = SerialPort.open(path, 115200, 0x0102);
            mSerialPortOutputStream = new FileOutputStream(mSerialPort);
            // Chunks still queued from an earlier connection are dropped so they cannot join the
            // new stream's first frame.
            rveResult_spp.clear();
            mThread = new Thread() {
                @Override
                public void run() {
                    Log.v(TAG, "begain Thread run  id:" + mThread.getId());
                    FileInputStream frmMid = new FileInputStream(mSerialPort);
                    while (Utils.rvetheadflaglive) {
                        try {
                            // This check lets interrupt() from a reconnect or disconnect end the
                            // loop. An interrupt that arrives during the sleep below is caught
                            // there, which clears the status, and the loop then runs until the
                            // flag drops or a read fails.
                            if (Thread.currentThread().isInterrupted()) {
                                Log.e(TAG, "reading interrupted,over  id:" + mThread.getId());
                                return;
                            }

                            //android推荐的方式
                            int size = frmMid.available();//检测端口字节数
                            if (size < 0) {
                                Log.e(TAG, "available <0,over id:" + mThread.getId());
                                return;
                            } else if (0 == size) {
                                //暂无数据，等待下一次检测
                            } else {
                                // The buffer is sized to what available() reported, so each queued
                                // chunk is one poll's worth of bytes with no regard to frame
                                // boundaries.
                                byte buffer[] = new byte[size];
                                frmMid.read(buffer, 0, size);
                                if (!rveResult_spp.offer(buffer)) {
                                    Log.w(TAG, "queue full, chunk dropped id:" + mThread.getId());
                                }
                            }


                        } catch (IOException e) {
                            Log.e(TAG, "IOException ,over id:" + mThread.getId());
                            return;
                        }
                        try {
                            sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Set before start() because disconnectRemoteDevice clears it, and a reader or
            // splitter that finds it false leaves its loop at once.
            Utils.rvetheadflaglive = true;
            mThread.start();
            // A splitter is created only if none exists yet; an existing one keeps running on the
            // same static queue.
            startRevSplitRevThread();
            Log.v(TAG, "initModule thread  id:" + mThread.getId());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Static pause switch for the splitter, shared by every instance.
     */
    public static boolean splitFlag = false;
    private static DoSplitRevThread mreceiveSplitThread = null;//解析接收的协议数据

    public void startRevSplitRevThread() {
        if (mreceiveSplitThread == null) {
            mreceiveSplitThread = new DoSplitRevThread();
            // Set before the start: a splitter that finds it clear drops the queued chunks.
            splitFlag = true;
            mreceiveSplitThread.start();
        }
    }

    /**
     * Pauses splitting. While paused, the splitter discards queued chunks and any partial frame
     * every 100 ms, so data received during the pause is lost rather than delivered later.
     */
    public void interruptRevSplitRevThread() {
        splitFlag = false;
    }

    public void reStartRevSplitRevThread() {
        splitFlag = true;
    }

    /**
     * Interrupts and forgets the splitter so that a later startRevSplitRevThread can create a new
     * one; the interrupt ends its loop at the next check or sleep.
     */
    public void stopRevSplitRevThread() {
        if (mreceiveSplitThread != null) {
            mreceiveSplitThread.interrupt();
            mreceiveSplitThread = null;
            splitFlag = false;
        }
    }

    /**
     * 该线程负责完成通道中数据帧的筛选工作
     * ,从rveResult_spp取出数据，并做逻辑上的分帧处理
     */
    public static class DoSplitRevThread extends Thread {
        @Override
        public void run() {
            byte[] pend = new byte[]{};//存放不完整帧数据

            byte[] head = new byte[]{(byte) 0xdd};//帧头标识数据
            byte[] end = new byte[]{(byte) 0xee, (byte) 0xff};//帧尾标识数据

            // Each pass takes one queued chunk and prepends any partial frame kept from before.
            // The inner loop then runs until no complete frame remains.
            while ((Utils.rvetheadflaglive && (!isInterrupted()))) {
                if (!splitFlag) {
                    try {
                        sleep(100);
                        // pend is reset here, so a partial frame from before the pause is not
                        // joined to the first chunk after it.
                        pend = new byte[]{};
                        rveResult_spp.clear();
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    byte[] cur1 = null;
                    cur1 = rveResult_spp.poll(); //当队列是空的时候，poll会立即返回null。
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
                        // Example: pend [DD 01] plus chunk [02 EE FF] gives [DD 01 02 EE FF],
                        // which the inner loop then finds as one frame.
                        build = Utils.concatAll(pend, new byte[][]{cur1});
                    }

                    while ((Utils.rvetheadflaglive && (!isInterrupted()))) {

                        // Trace for build [11 DD 05 EE FF DD 06]. The head is at 1 and the end at
                        // 3, so bytes 1..4 form a frame and build becomes [DD 06]. The next pass
                        // finds a head at 0 and no end, so pend keeps [DD 06] for the next chunk.
                        int headPos = BytesTools.indexOf(build, head);//寻找帧头部标志的位置
                        if (headPos == -1) {//如果已有的数据帧没有帧头标志，那么表示已有的数据帧是无用的了，break循环继续获取数据帧。
                            pend = new byte[]{};
                            break;
                        } else {//有帧头标志的情况下，表示帧里有数据。
                            int endPos = BytesTools.indexOf(build, end);  //寻找帧尾标志的位置
                            if (endPos == -1) {//如果已有的数据帧没有帧尾标志，那么表示数据帧的尾部数据还在后面继续获得，保留数据break循环继续获取数据帧
                                // Any bytes before the head are discarded here.
                                pend = BytesTools.subBytesOf(build, headPos, build.length);// 包含头不包含尾
                                break;
                            } else if (endPos > headPos) {//帧尾的位置大于帧头的位置表示有帧头有帧尾是个完整的数据帧
                                //                    <---------buildnew------------>
                                //--------------pend---------headPos-------endPos--------------------
                                byte[] buildnew = BytesTools.subBytesOf(build, headPos, endPos + end.length);// 包含头和尾，得到一个完整的数据帧
                                boolean b = Utils.CheckSUM(buildnew);
                                if (b) {
                                    // buildnew[7] is a signed byte, so a command byte of 0x80 or
                                    // above arrives as a negative int; x is always 0 from here.
                                    ToProtocolCallbackNotify.onNotify(buildnew[7], buildnew.length, 0, buildnew);//向上层回调一个完整的可用数据帧
                                    LogUtil.i(TAG, "得到一个有效数据-->" + BytesTools.hexStringOf(buildnew));
                                } else {
                                    LogUtil.w(TAG, "得到一个无效数据帧-->" + BytesTools.hexStringOf(buildnew));
                                }
                                // Only the bytes after this frame's tail remain, so the inner loop
                                // goes on to any further frame in the same chunk.
                                build = BytesTools.subBytesOf(build, endPos + end.length, build.length);//从帧尾之后保留剩余数据
                                LogUtil.v(TAG, "解析完第一帧后的数据-->" + BytesTools.hexStringOf(build));
                            } else if (endPos < headPos) {//end数据帧中存在头部废字段
                                // Example: build [EE FF DD 07] has its end before its head, so the
                                // leading [EE FF] is cut and the search repeats on [DD 07].
                                build = BytesTools.subBytesOf(build, headPos, build.length);
                                LogUtil.v(TAG, "扔掉上一帧结尾后的数据-->" + BytesTools.hexStringOf(build));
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


    /**
     * Clearing Utils.rvetheadflaglive first ends the reader and splitter loops at their next
     * check, in addition to the interrupts below. Unlike the interface, this declares no
     * IOException.
     */
    @Override
    public void disconnectRemoteDevice() {


        Log.v(TAG, "SerialPortClose");
        Utils.rvetheadflaglive = false;


        SerialPort.close(mSerialPort);
        mSerialPort = null;
        if (mThread != null) {
            mThread.interrupt();
        }
        stopRevSplitRevThread();
        // Dropping the singleton makes the next getInstance build a fresh object with a new
        // callback.
        if (mSingleSerialPortServer != null) {
            mSingleSerialPortServer = null;
        }
    }


    /**
     * Writes and flushes on the caller's thread and returns false only on IOException.
     * connectRemoteDevice must have run first, because the output stream is created there.
     */
    @Override
    public boolean write(final byte[] data) {
        try {
            mSerialPortOutputStream.write(data);
            LogUtil.v(TAG, "发送-->" + BytesTools.hexStringOf(data));
            mSerialPortOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True only while a reader thread exists, is alive and has no pending interrupt; the
     * splitter's state plays no part.
     */
    public synchronized boolean isInited() {
        if (null == mThread)
            return false;
        else if (mThread.isAlive()) {
            return !mThread.isInterrupted();
        }
        return false;
    }


}
