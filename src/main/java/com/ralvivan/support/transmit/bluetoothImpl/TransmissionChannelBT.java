/*
 * Carries frames over a Bluetooth RFCOMM socket, built either from a MAC address or from a socket
 * handed in. connect starts a reader thread running readFrames, which passes received bytes
 * through cutFrames into the frames queue and tells the registered handlers. read takes from that
 * queue, and readAsync runs read in a loop on a second thread. The connected flag is shared by
 * both threads: disconnect clears it before closing the socket, so the reader can tell a local
 * close from a dropped link. For a dropped link the reader queues CLOSED, which makes waiting
 * reads fail.
 */
package com.ralvivan.support.transmit.bluetoothImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.speedtestsdk.Tool.LogUtil;
import com.ralvivan.speedtestsdk.Tool.Utils;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.transmit.IoHandler;
import com.ralvivan.support.util.BytesTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * RFCOMM (serial port profile) link to the Bluetooth test module. A reader thread cuts the input
 * stream into frames by the length in bytes 5-6 (0xdd … checksum 0xee 0xff) and queues the ones
 * whose checksum holds.
 */
public class TransmissionChannelBT implements ITransmissionChannel {
    private static final String TAG = "TransmissionChannelBT";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Null when the channel is built from a socket; disconnect then keeps that socket instead of
     * dropping it for the next connect to recreate.
     */
    private final String mac;
    private BluetoothSocket socket;
    private OutputStream out;
    private volatile boolean connected;
    private Thread readerThread;
    private Thread asyncThread;
    private final LinkedBlockingDeque<byte[]> frames = new LinkedBlockingDeque<byte[]>();
    /**
     * Empty marker queued when the link ends by itself; read compares it by identity, so a
     * received frame is never mistaken for it.
     */
    private static final byte[] CLOSED = new byte[0];
    private final List<IoHandler> ioHandlers = new CopyOnWriteArrayList<IoHandler>();

    private TransmissionChannelBT(String mac, BluetoothSocket socket) {
        this.mac = mac;
        this.socket = socket;
    }

    public static ITransmissionChannel getInstance(String mac) {
        return new TransmissionChannelBT(mac, null);
    }

    public static ITransmissionChannel getInstance(BluetoothSocket socket) {
        return new TransmissionChannelBT(null, socket);
    }

    @Override
    public void create() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("Bluetooth is not supported");
        }
        socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
        for (IoHandler h : ioHandlers) h.sessionCreated();
    }

    @Override
    public synchronized void connect() throws IOException {
        if (socket == null) {
            create();
        }
        if (!socket.isConnected()) {
            socket.connect();
        }
        final InputStream in = socket.getInputStream();
        out = socket.getOutputStream();
        frames.clear();
        // Set before the reader starts, so readFrames later finds it still true unless disconnect
        // has cleared it.
        connected = true;
        readerThread = new Thread(TAG + "-reader") {
            @Override
            public void run() {
                readFrames(in);
            }
        };
        readerThread.start();
        for (IoHandler h : ioHandlers) h.sessionOpened();
    }

    private void readFrames(InputStream in) {
        byte[] buffer = new byte[1024];
        byte[] pend = new byte[0];
        Exception error = null;
        try {
            int num;
            while ((num = in.read(buffer)) != -1) {
                // Leftover bytes of an unfinished frame stay in pend and are joined with the new
                // read, so a frame split across reads is still found.
                pend = cutFrames(Utils.concatAll(pend, BytesTools.subBytesOf(buffer, 0, num)));
            }
        } catch (IOException e) {
            error = e;
        }
        // Still true here only if disconnect has not run, so the stream ended because the peer
        // closed it or the link failed.
        boolean peerGone = connected;
        connected = false;
        if (!peerGone) {
            return;//disconnect() already told the handlers
        }
        // Wakes any read blocked on the queue, so it throws instead of waiting.
        frames.add(CLOSED);
        for (IoHandler h : ioHandlers) {
            if (error != null) h.exceptionCaught(error);
            else h.sessionClosed();
        }
    }

    /** Queues every whole frame in data and returns the bytes left over. */
    private byte[] cutFrames(byte[] data) {
        int pos = 0;
        while (true) {
            while (pos < data.length && data[pos] != (byte) 0xdd) pos++;
            // Seven bytes are needed to reach the length in bytes 5-6; with fewer, this 0xdd and
            // what follows are kept until more data arrives.
            if (data.length - pos < 7) break;
            // The length covers the whole frame, from 0xdd to 0xee 0xff: length bytes 0x00 0x0c
            // give a 12-byte frame.
            int len = ((data[pos + 5] & 0xff) << 8) | (data[pos + 6] & 0xff);
            // A length below 12 is treated as no frame, and the scan resumes one byte after this
            // 0xdd.
            if (len < 12) {
                pos++;
                continue;
            }
            // The frame has not fully arrived yet; the bytes from pos are returned and wait for
            // the next read.
            if (data.length - pos < len) break;
            byte[] frame = BytesTools.subBytesOf(data, pos, pos + len);
            if (frame[len - 2] == (byte) 0xee && frame[len - 1] == (byte) 0xff && Utils.CheckSUM(frame)) {
                frames.add(frame);
                for (IoHandler h : ioHandlers) h.messageReceived(frame);
                pos += len;
            } else {
                LogUtil.w(TAG, "bad frame dropped: " + BytesTools.hexStringOf(frame));
                // Advancing one byte instead of len lets a real frame that starts inside the bad
                // one still be found.
                pos++;
            }
        }
        return BytesTools.subBytesOf(data, pos, data.length);
    }

    @Override
    public void disconnect() {
        // Cleared before the socket closes, so the reader's exit does not report a second close or
        // an error.
        boolean wasConnected = connected;
        connected = false;
        stopReadAsync();
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a MAC-built channel drops its socket, so its next connect builds a fresh one.
        if (mac != null) socket = null;
        if (wasConnected) {
            for (IoHandler h : ioHandlers) h.sessionClosed();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws IOException {
        // Stale frames are dropped, so a following read does not return a frame received before
        // this write.
        frames.clear();
        writeNoClear(data);
    }

    @Override
    public void writeNoClear(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("bluetooth channel not connected");
        }
        out.write(data);
        out.flush();
        for (IoHandler h : ioHandlers) h.messageSent(data);
    }

    @Override
    public byte[] read(long timeout) throws IOException, InterruptedException {
        if (!connected && frames.isEmpty()) {
            throw new IOException("bluetooth channel not connected");
        }
        // A read that times out has waited more than timeout ms, as the callers' idle checks
        // (elapsed > timeout) expect.
        byte[] frame = timeout < 0 ? frames.take() : frames.poll(timeout + 1, TimeUnit.MILLISECONDS);
        if (frame != null && Thread.interrupted()) {
            // stopped as the frame came in: it is the next reader's
            frames.putFirst(frame);
            throw new InterruptedException();
        }
        // Put back, so every later read also fails until connect clears the queue.
        if (frame == CLOSED) {
            frames.putFirst(frame);
            throw new IOException("bluetooth channel not connected");
        }
        return frame;
    }

    @Override
    public synchronized void readAsync(final long timeout, final FrameReceiver receiver) throws IOException {
        if (!connected) {
            throw new IOException("bluetooth channel not connected");
        }
        // Only one async reader runs at a time; the previous one is interrupted first.
        stopReadAsync();
        asyncThread = new Thread(TAG + "-async") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        byte[] frame = read(timeout);
                        if (frame == null) {
                            receiver.onErrorReport(new TimeoutException());
                            return;
                        }
                        receiver.onReceive(frame);
                    }
                } catch (InterruptedException e) {
                    // stopReadAsync
                } catch (IOException e) {
                    receiver.onErrorReport(e);
                }
            }
        };
        asyncThread.start();
    }

    @Override
    public synchronized void stopReadAsync() {
        if (asyncThread != null) {
            // The interrupt ends the loop without a report: a blocked read throws
            // InterruptedException, and otherwise the loop test sees the flag.
            asyncThread.interrupt();
            asyncThread = null;
        }
    }

    @Override
    public void registerIoHandler(IoHandler handler) {
        ioHandlers.add(handler);
    }

    @Override
    public void unregisterIoHandler(IoHandler handler) {
        ioHandlers.remove(handler);
    }
}
