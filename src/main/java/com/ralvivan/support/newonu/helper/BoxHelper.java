/*
 * Drives the ONU through a Bluetooth test box, where one ITransmissionChannel carries both the
 * power commands (through the PowerBluetoothBoxImpl handed to BaseHelper) and the command-line
 * frames. powerOn brings the link up before BaseHelper powers the ONU. createChannel asks the box
 * to open its telnet session and, when a callback is set, fetches the box's device info for it.
 * sendLine, request and exchange each lock the channel for a whole write-then-read pair, so a
 * reply is read by the thread that sent its request.
 */
package com.ralvivan.support.newonu.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.ralvivan.support.newonu.core.platform.cmd.BoxCmdGenerator;
import com.ralvivan.support.newonu.core.platform.power.PowerBluetoothBoxImpl;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.transmit.ITransmissionChannel;
import com.ralvivan.support.transmit.bluetoothImpl.TransmissionChannelBT;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 蓝牙测试盒: 供电与 ONU 命令行都以 {@link BoxCmdGenerator} 的帧经蓝牙通道交给盒子.
 * 盒子为命令行开一个 telnet 会话, 每条命令一帧, 回复帧的内容即命令的输出
 */
final class BoxHelper extends BaseHelper {
    private static final String TAG = "BoxHelper";
    /**
     * Wait passed to read for the telnetConnect, deviceInfo and telnetDisconnect requests;
     * sendLine uses the caller's waitTime instead.
     */
    private static final int REPLY_TIMEOUT = 3000;
    private final ITransmissionChannel mChannel;
    /**
     * Volatile so a callback set on one thread is seen by createChannel on another.
     */
    private volatile ONUHelper.Callback mCallback;

    BoxHelper(Context context, String mac) {
        this(context, TransmissionChannelBT.getInstance(mac));
    }

    BoxHelper(Context context, ITransmissionChannel channel) {
        super(context, new PowerBluetoothBoxImpl(channel));
        mChannel = channel;
    }

    /**
     * The Bluetooth link comes up first, since power goes through the box as well.
     */
    @Override
    public boolean powerOn(ONUHelper.WorkMode mode) {
        try {
            // Create and connect run only when the link is down, so a repeated powerOn reuses the
            // open link.
            if (!mChannel.isConnected()) {
                mChannel.create();
                mChannel.connect();
            }
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            // A failed connect stops here and BaseHelper's power-on is never tried.
            return false;
        }
        return super.powerOn(mode);
    }

    @Override
    public boolean createChannel() {
        // Without the box's confirmation of the telnet session, createChannel fails and device
        // info is never requested.
        if (!exchange(BoxCmdGenerator.telnetConnect)) return false;
        // Read once into a local so a concurrent setCallback(null) cannot clear it between the
        // null check and the call.
        ONUHelper.Callback callback = mCallback;
        if (callback != null) {
            byte[] reply = request(BoxCmdGenerator.deviceInfo);
            // The callback is told only when isOK accepts the reply; either way createChannel
            // returns true.
            if (BoxCmdGenerator.deviceInfo.isOK(reply)) {
                callback.onBack(new Gson().fromJson(payload(reply), BoxCmdGenerator.BoxDeviceInfo.class));
            }
        }
        return true;
    }

    @Override
    public boolean destroyChannel() {
        // With the link already down there is no session to close, so this counts as success and
        // nothing is sent.
        return !mChannel.isConnected() || exchange(BoxCmdGenerator.telnetDisconnect);
    }

    @Override
    public boolean isChannelConnected() {
        return mChannel.isConnected();
    }

    @Override
    public void setCallback(ONUHelper.Callback callback) {
        mCallback = callback;
    }

    @Override
    protected String sendLine(String text, int waitTime) throws IOException, InterruptedException {
        byte[] reply;
        // Holding the channel's lock across write and read keeps another request from taking this
        // command's reply.
        synchronized (mChannel) {
            mChannel.write(BoxCmdGenerator.cmd.genCmd(text));
            reply = mChannel.read(waitTime);
        }
        // A reply that is not a cmd frame raises IOException, so another frame's bytes are never
        // returned as command output.
        if (!BoxCmdGenerator.cmd.isOK(reply)) throw new IOException("盒子没有转回命令输出");
        return payload(reply);
    }

    private boolean exchange(BoxCmdGenerator generator) {
        return generator.isOK(request(generator));
    }

    /**
     * Returns the raw reply, or null when write or read throws; an interrupt is logged nowhere but
     * its flag is set again for callers.
     */
    private byte[] request(BoxCmdGenerator generator) {
        synchronized (mChannel) {
            try {
                mChannel.write(generator.genCmd());
                return mChannel.read(REPLY_TIMEOUT);
            } catch (IOException e) {
                SenterLog.e(TAG, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * The frame's content: after the 8 header bytes, before the 2 checksum bytes and EE FF.
     */
    private static String payload(byte[] frame) {
        // For a 20-byte frame this decodes bytes 8 to 15, so 8 bytes of text; length minus 4 drops
        // the 2 checksum bytes and EE FF.
        return new String(Arrays.copyOfRange(frame, 8, frame.length - 4), StandardCharsets.UTF_8);
    }
}
