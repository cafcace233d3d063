/*
 * Listens for the speed module and pushes each chunk it sends into TcpSocketClient's shared queue,
 * where TcpDoSplitRevThread joins chunks into frames for the callback. connectRemoteDevice binds,
 * resets TcpSocketClient's static callback, queue and flags, then starts the split and accept
 * threads. Each accepted socket gets a reader thread and becomes the target of write.
 * disconnectRemoteDevice closes both sockets and stops the split thread, and connect calls it
 * first.
 */
package com.ralvivan.speedtestsdk.Connections.impl;

import android.util.Log;

import com.ralvivan.speedtestsdk.Connections.IConnection;
import com.ralvivan.speedtestsdk.Connections.IConnectionServerCallback;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP server on the PDA: the speed module connects to it. Chunks read from the module go to
 * TcpSocketClient's queue and splitter, which hand whole frames to the callback. A new
 * connection from the module replaces the previous one.
 */
public class TcpSocketServer implements IConnection {

    private static final String TAG = "TcpSocketServer";

    /** Address the server listens on: the PDA's own (the system property moves it). */
    public static String host = System.getProperty("speedtestsdk.pda.host", "192.168.2.2");

    private final IConnectionServerCallback notify;
    private final int port;
    private ServerSocket serverSocket;
    /**
     * Written by the accept thread and read by write and the reader threads; null while no module
     * is connected.
     */
    private volatile Socket socket;
    private Thread acceptThread;
    private TcpSocketClient.TcpDoSplitRevThread splitThread;

    public TcpSocketServer(IConnectionServerCallback notify, int port) {
        this.notify = notify;
        this.port = port;
    }

    @Override
    public void connectRemoteDevice(Object o) {
        disconnectRemoteDevice();
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(host, port));
        } catch (IOException e) {
            Log.e(TAG, "监听失败：" + e);
            // Bind failure uses the same 180 code as a lost link, and nothing is started.
            notify.onNotify(180, 0, 0, null);
            return;
        }
        // The callback is set and the queue emptied before the split thread starts, so chunks left
        // from an earlier session never join new ones.
        TcpSocketClient.setFromChannelRevCallBack(notify);
        TcpSocketClient.rveResult_tcp.clear();
        TcpSocketClient.rvetheadflaglive = true;
        TcpSocketClient.tcpSplitFlag = true;
        splitThread = new TcpSocketClient.TcpDoSplitRevThread();
        splitThread.start();
        // The thread keeps its own reference because disconnect nulls the field and a later
        // connect replaces it; the loop must test the socket it accepts on.
        final ServerSocket listening = serverSocket;
        acceptThread = new Thread() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        Socket client = listening.accept();
                        // The old connection is closed first, and its reader then ends without
                        // reporting 180.
                        closeClient();
                        socket = client;
                        Log.d(TAG, "模块已连接：" + client.getRemoteSocketAddress());
                        readFrom(client);
                    } catch (IOException e) {
                        // Closing the server socket makes accept throw, and isClosed then ends the
                        // loop.
                        Log.d(TAG, "监听结束：" + e);
                    }
                }
            }
        };
        acceptThread.start();
    }

    /** Reads in its own thread until the module closes the connection. */
    private void readFrom(final Socket client) {
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                try {
                    InputStream in = client.getInputStream();
                    int num;
                    while ((num = in.read(buffer)) != -1) {
                        // Each chunk is copied to the read length, e.g. 20 bytes read give a
                        // 20-byte chunk, because the 64-byte buffer is reused; a chunk the queue
                        // refuses is lost.
                        if (!TcpSocketClient.rveResult_tcp.offer(BytesTools.subBytesOf(buffer, 0, num))) {
                            Log.w(TAG, "queue full, chunk dropped");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "read e1 " + e);
                }
                // Replaced or deliberately closed sockets were already cleared from socket, so
                // only the current connection's end is reported.
                if (socket == client) {
                    notify.onNotify(180, 0, 0, null);
                }
            }
        }.start();
    }

    private void closeClient() {
        Socket s = socket;
        // Cleared before the close so this socket's reader, woken by the close, sees it is no
        // longer current.
        socket = null;
        try {
            if (s != null) s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean write(final byte[] data) {
        final Socket s = socket;
        if (s == null || data.length <= 0) {
            Log.e(TAG, "通道未建立，数据未发送：");
            return false;
        }
        // Sent on its own thread, as TcpSocketClient does, so callers may be on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                    Log.d(TAG, "已发送数据：" + BytesTools.hexStringOf(data));
                } catch (IOException e) {
                    Log.d(TAG, "数据发送失败" + e);
                }
            }
        }.start();
        // True means the send was started; a failure on the sending thread is only logged.
        return true;
    }

    @Override
    public void disconnectRemoteDevice() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = null;
        closeClient();
        if (splitThread != null) {
            TcpSocketClient.rvetheadflaglive = false;
            TcpSocketClient.tcpSplitFlag = false;
            splitThread.interrupt();
            splitThread = null;
        }
    }
}
