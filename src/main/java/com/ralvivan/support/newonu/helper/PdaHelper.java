package com.ralvivan.support.newonu.helper;

import android.content.Context;

import com.ralvivan.support.newonu.core.platform.power.PowerPdaImpl;
import com.ralvivan.support.util.SenterLog;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * PDA: 板上的管脚给 ONU 供电, 经网口以 telnet 会话进入 ONU 的命令行.
 * ONU 的地址由系统属性 onu.telnet.host / onu.telnet.port 指定, 默认为 ONU 的出厂地址
 */
final class PdaHelper extends BaseHelper {
    private static final String TAG = "PdaHelper";
    private static final String PROMPT = "# ";
    private static final int CONNECT_TIMEOUT = 5000;
    private final TelnetClient mTelnet = new TelnetClient();

    PdaHelper(Context context) {
        super(context, new PowerPdaImpl());
    }

    @Override
    public synchronized boolean createChannel() {
        if (mTelnet.isConnected()) return true;
        try {
            mTelnet.setConnectTimeout(CONNECT_TIMEOUT);
            // Reads go straight to the socket, so each read's timeout holds (a reader thread's
            // read may start before the timeout is set and then wait for ever).
            mTelnet.setReaderThread(false);
            mTelnet.connect(System.getProperty("onu.telnet.host", "192.168.1.1"),
                    Integer.getInteger("onu.telnet.port", 23));
            readReply(CONNECT_TIMEOUT);
            return true;
        } catch (IOException | InterruptedException e) {
            SenterLog.e(TAG, e);
            destroyChannel();
            return false;
        }
    }

    @Override
    public synchronized boolean destroyChannel() {
        try {
            if (mTelnet.isConnected()) mTelnet.disconnect();
            return true;
        } catch (IOException e) {
            SenterLog.e(TAG, e);
            return false;
        }
    }

    @Override
    public boolean isChannelConnected() {
        return mTelnet.isConnected();
    }

    @Override
    protected synchronized String sendLine(String text, int waitTime) throws IOException, InterruptedException {
        if (!mTelnet.isConnected()) throw new IOException("ONU 命令行未连接");
        OutputStream out = mTelnet.getOutputStream();
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        // The shell prompts again after each line it takes ("\r\n", or a lone "\r" or "\n").
        StringBuilder reply = new StringBuilder();
        for (int lines = (text + "\r\n").split("\r\n|\r|\n", -1).length - 1; lines > 0; lines--) {
            reply.append(readReply(waitTime));
        }
        return reply.toString();
    }

    /**
     * Reads until the shell prompt ends the output or waitTime runs out, and returns the output
     * without the prompt.
     */
    private String readReply(int waitTime) throws IOException, InterruptedException {
        InputStream in = mTelnet.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + waitTime;
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) break;
            if (Thread.interrupted()) throw new InterruptedException();
            mTelnet.setSoTimeout((int) Math.min(left, 500));
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException e) {
                continue;
            }
            if (b < 0) throw new IOException("ONU 命令行已断开");
            reply.write(b);
            String s = reply.toString(StandardCharsets.UTF_8.name());
            if (s.endsWith(PROMPT)) return s.substring(0, s.length() - PROMPT.length());
        }
        return reply.toString(StandardCharsets.UTF_8.name());
    }
}
