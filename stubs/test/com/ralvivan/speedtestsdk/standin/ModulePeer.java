package com.ralvivan.speedtestsdk.standin;

import com.ralvivan.support.transmit.TransmitUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the device at the far end of a link: the speed module (TCP or serial) or the
 * Bluetooth test box (the streams of Robolectric's Bluetooth socket). It cuts what it receives
 * into frames by their length bytes, keeps them in {@link #received}, and answers each one with a
 * frame of the same family and command: a power command (payload 01 01 / 01 02) gets status
 * 0x10 / 0x20 in byte 9, any other command gets its payload back.
 * <p>
 * Given a {@link Module}, it is that speed module (family 3) or M2P box (family 5) instead and
 * answers the old managers' commands from what the module holds (see {@link #moduleAnswer(byte[])}).
 */
public class ModulePeer extends Thread {

    public final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private final InputStream in;
    private final OutputStream out;

    private final Module module;

    public ModulePeer(InputStream in, OutputStream out) {
        this(in, out, null);
    }

    public ModulePeer(InputStream in, OutputStream out, Module module) {
        this.in = in;
        this.out = out;
        this.module = module;
        setDaemon(true);
    }

    /** What the speed module holds, and what the managers have set on it. */
    public static class Module {
        public final int family;
        public String region = "310000", version = "2.6", latestVersion = "2.6c", mac = "02:00:0a:00:00:01";
        public String pppoeName = "bob", pppoePassword = "pw1";
        public int lineRate = 100;
        public String[] aps = {"senter-ap"};
        public volatile String networkMode, apEssid, time, meid;
        public volatile int sleepTime = -1;
        public volatile boolean poweredOff;
        /** Its version may no longer run: after its report it demands an upgrade. */
        public boolean mustUpgrade;

        public Module(int family) {
            this.family = family;
        }

        /** The report it sends when powered up (0xA9). */
        public byte[] propertyFrame() {
            return json(0xa9, "{\"param\":{\"regionNo\":\"" + region + "\",\"ver\":\"" + version
                    + "\",\"mac\":\"" + mac + "\"}}");
        }

        /** The demand to be upgraded (0x00) it sends after its report, or null when it needs none. */
        public byte[] upgradeDemandFrame() {
            return mustUpgrade ? status(0x00) : null;
        }

        byte[] json(int command, String text) {
            return frame(family, 0, 3, command, text.getBytes());
        }

        byte[] status(int command, int... bytes) {
            byte[] b = new byte[bytes.length];
            for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
            return frame(family, 0, 3, command, b);
        }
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

    private byte[] pend = new byte[0];

    /** Takes bytes from the link; returns the answers to the whole frames among them. */
    public synchronized byte[] take(byte[] bytes) {
        byte[] answers = new byte[0];
        pend = TransmitUtils.concatAll(pend, bytes);
        int start;
        while ((start = indexOfHead(pend)) >= 0 && pend.length - start >= 7) {
            int len = ((pend[start + 5] & 0xff) << 8) | (pend[start + 6] & 0xff);
            if (pend.length - start < len) break;
            byte[] f = Arrays.copyOfRange(pend, start, start + len);
            pend = Arrays.copyOfRange(pend, start + len, pend.length);
            received.add(f);
            byte[] a;
            try {
                a = answer(f);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (a != null) answers = TransmitUtils.concatAll(answers, a);
        }
        return answers;
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = read(buf)) != -1) {
                byte[] answers = take(Arrays.copyOf(buf, n));
                if (answers.length > 0) send(answers);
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

    /**
     * The module's answer: network settings are checked against what it holds (1 good, 17 wrong
     * PPPoE account, 18 AP not in range, 19 bad parameters); a speed test reports its line rate;
     * an update brings it to the latest version (1) or finds it there (0); power-off (0x1E), the
     * phone's time (0xC1) and MEID (0x0E) are kept and get no answer.
     */
    private byte[] moduleAnswer(byte[] f) {
        Module m = module;
        JSONObject param;
        try {
            param = new JSONObject(new String(f, 8, f.length - 12)).getJSONObject("param");
        } catch (JSONException e) {
            param = new JSONObject();
        }
        try {
            switch (f[7]) {
                case (byte) 0xa6:
                    return m.status(0xa6, setNetwork(m, param));
                case 0x0c:
                    return m.json(0x0c, new JSONObject().put("param", new JSONObject().put("testState", 1)
                            .put("result", new JSONObject().put("downAvgSpeed", String.valueOf(m.lineRate))
                                    .put("isCompliance", m.lineRate >= param.optInt("rate") ? "1" : "0"))).toString());
                case (byte) 0xa8:
                    return m.status(0xa8, 0);
                case 0x2e:
                    m.meid = param.optString("meid");
                    boolean latest = m.version.equals(m.latestVersion);
                    m.version = m.latestVersion;
                    return m.status(0x2e, latest ? 0 : 1);
                case (byte) 0xa5:
                    return m.json(0xa5, new JSONObject().put("param", new JSONObject().put("reply", param.toString())).toString());
                case 0x0b:
                    return m.status(0x0b);
                case 0x2b:
                    m.sleepTime = param.getInt("time");
                    return m.status(0x2b, 1);
                case (byte) 0xb1:
                    return m.json(0xb1, new JSONObject().put("param", new JSONObject().put("aps", new JSONArray(m.aps))).toString());
                case (byte) 0xb3:
                    return m.status(0xb3, 1, m.apEssid != null ? 1 : 0);
                case 0x1e:
                    m.poweredOff = true;
                    return null;
                case (byte) 0xc1:
                    m.time = param.optString("time");
                    return null;
                case 0x0e:
                    m.meid = param.optString("meid");
                    return null;
                default:
                    return echo(f);
            }
        } catch (JSONException e) {
            return m.status(0x3e, f[7], 0);
        }
    }

    /** The reply to a frame, or null for none (a subclass may also send frames itself). */
    protected byte[] answer(byte[] f) throws IOException {
        return module == null ? echo(f) : moduleAnswer(f);
    }

    private static int setNetwork(Module m, JSONObject param) {
        String mode = param.optString("networkMode");
        int status = 19;
        if ("0xC2".equals(mode)) {
            status = 1;
        } else if ("0xC3".equals(mode)) {
            status = m.pppoeName.equals(param.optString("pppoeName")) && m.pppoePassword.equals(param.optString("pppoePassword")) ? 1 : 17;
        } else if ("0xC1".equals(mode)) {
            status = param.optString("staticIp").matches("(\\d{1,3}\\.){3}\\d{1,3}") ? 1 : 19;
        } else if ("0xC4".equals(mode)) {
            status = Arrays.asList(m.aps).contains(param.optString("apEssid")) ? 1 : 18;
            if (status == 1) m.apEssid = param.optString("apEssid");
        }
        if (status == 1) m.networkMode = mode;
        return status;
    }

    private static byte[] echo(byte[] f) {
        byte[] payload = Arrays.copyOfRange(f, 8, f.length - 4);
        if (payload.length == 2 && payload[0] == 1 && (payload[1] == 1 || payload[1] == 2)) {
            payload = new byte[]{1, (byte) (payload[1] == 1 ? 0x10 : 0x20)};
        }
        return frame(f[1], f[2], f[3], f[7], payload);
    }
}
