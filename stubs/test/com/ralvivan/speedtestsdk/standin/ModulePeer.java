package com.ralvivan.speedtestsdk.standin;

import com.ralvivan.support.transmit.TransmitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the device at the far end of a link: the speed module (TCP or serial) or the
 * Bluetooth test box (the streams of Robolectric's Bluetooth socket). It cuts what it receives
 * into frames by their length bytes, keeps them in {@link #received}, and answers each one with a
 * frame of the same family and command: a power command (payload 01 01 / 01 02) gets status
 * 0x10 / 0x20 in byte 9, any other command gets its payload back.
 */
public class ModulePeer extends Thread {

    public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private final InputStream in;
    private final OutputStream out;

    public ModulePeer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    /** A frame: DD, family, child version, variant, 00, length, command, payload, checksum, EE FF. */
    public static byte[] frame(int family, int child, int variant, int command, byte[] payload) {
        byte[] head = {(byte) 0xdd, (byte) family, (byte) child, (byte) variant, 0, 0, 0, (byte) command};
        int len = head.length + payload.length + 4;
        head[5] = (byte) (len >> 8);
        head[6] = (byte) len;
        byte[] body = TransmitUtils.concatAll(head, payload);
        return TransmitUtils.concatAll(body, TransmitUtils.produceCheckSum(body), new byte[]{(byte) 0xee, (byte) 0xff});
    }

    public synchronized void send(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    @Override
    public void run() {
        byte[] pend = new byte[0];
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = read(buf)) != -1) {
                pend = TransmitUtils.concatAll(pend, Arrays.copyOf(buf, n));
                int start;
                while ((start = indexOfHead(pend)) >= 0 && pend.length - start >= 7) {
                    int len = ((pend[start + 5] & 0xff) << 8) | (pend[start + 6] & 0xff);
                    if (pend.length - start < len) break;
                    byte[] f = Arrays.copyOfRange(pend, start, start + len);
                    pend = Arrays.copyOfRange(pend, start + len, pend.length);
                    received.add(f);
                    byte[] reply = answer(f);
                    if (reply != null) send(reply);
                }
            }
        } catch (IOException e) {
            // link closed
        }
    }

    /**
     * Java's pipes (the streams of Robolectric's Bluetooth socket) call the link dead once the
     * last thread that wrote to it has ended; a Bluetooth link is not, so wait for the next write.
     */
    private int read(byte[] buf) throws IOException {
        while (true) {
            try {
                return in.read(buf);
            } catch (IOException e) {
                if (!"Write end dead".equals(e.getMessage())) throw e;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    return -1;
                }
            }
        }
    }

    private static int indexOfHead(byte[] b) {
        for (int i = 0; i < b.length; i++) if (b[i] == (byte) 0xdd) return i;
        return -1;
    }

    /** The reply to a frame, or null for none (a subclass may also send frames itself). */
    protected byte[] answer(byte[] f) throws IOException {
        byte[] payload = Arrays.copyOfRange(f, 8, f.length - 4);
        if (payload.length == 2 && payload[0] == 1 && (payload[1] == 1 || payload[1] == 2)) {
            payload = new byte[]{1, (byte) (payload[1] == 1 ? 0x10 : 0x20)};
        }
        return frame(f[1], f[2], f[3], f[7], payload);
    }
}
