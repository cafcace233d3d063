package com.ralvivan.speedtestsdk.standin;

import com.ralvivan.support.newonu.OnuShellStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Bluetooth test box with its super speed module (BT113 frames, family 2). It
 * answers each command from what it holds: the barcode under the scanner, the light at the PON
 * port and its calibration, the ONUs on the line, its function number, the module's property,
 * network settings, remote APs, line rate and stored files. It opens and closes a telnet session
 * to the ONU on its port and relays each command line to {@link #onu}, sending back what the
 * session shows. Commands it does not know here get {@link ModulePeer}'s answer (power status or
 * the payload back).
 */
public class BoxPeer extends ModulePeer {
    public String barcode = "";
    public long functionsCode;
    public int frontFunction = 0x1f;
    public int qingHe;
    /** dBm at the PON port; null: no light. */
    public Double light;
    public double calibration;
    private int wavelength;
    /** ONUs on the line: {SN (4 letters + 8 hex), password, LOID, LOID password, dBm}. */
    public final List<String[]> onus = new ArrayList<>();
    public final JSONObject property = new JSONObject();
    /** The 113 box nests its JSON under "param". */
    public boolean nestParam;
    public String time;
    public JSONObject network;
    /** Remote APs in reach: ssid -> password. */
    public final JSONObject remoteAps = new JSONObject();
    /** PPPoE accounts the access server takes: name -> password. */
    public final JSONObject pppoeAccounts = new JSONObject();
    public boolean fiveG = true;
    public int lineRateMbps = 100;
    public int updateState;
    public final List<String> files = new ArrayList<>();
    public final List<byte[]> acks = new ArrayList<>();
    /** The ONU on the box's port. */
    public OnuShellStandIn onu;

    public BoxPeer(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    protected byte[] answer(byte[] f) throws IOException {
        byte[] p = Arrays.copyOfRange(f, 8, f.length - 4);
        try {
            switch (f[7] & 0xff) {
                case 0xec:
                    return reply(f, concat(new byte[]{1}, barcode.getBytes(StandardCharsets.UTF_8)));
                case 0xed:
                    byte[] code = new byte[9];
                    code[0] = 1;
                    for (int i = 0; i < 8; i++) code[1 + i] = (byte) (functionsCode >> (56 - 8 * i));
                    return reply(f, code);
                case 0xae:
                    return reply(f, new byte[]{1, (byte) frontFunction});
                case 0x42:
                    qingHe = p[1];
                    return reply(f, new byte[]{1, (byte) qingHe});
                case 0x07:
                    wavelength = p[1];
                    return reply(f, p);
                case 0x08:
                    return reply(f, ponReading());
                case 0x09:
                    return reply(f, new byte[]{1, 0});
                case 0x0b:
                    // 07 channel sign "dd.dd": the reading the meter should show now
                    double reference = Double.parseDouble(new String(p, 3, 5, StandardCharsets.US_ASCII).replace(',', '.'));
                    if (light == null) return reply(f, new byte[]{1, 0});
                    calibration = (p[2] == 0 ? reference : -reference) - light;
                    return reply(f, new byte[]{1, 1});
                case 0xb2:
                    send(reply(f, new byte[]{1, 0x10}));
                    send(frame(f, 0xb8, new byte[]{1, (byte) onus.size()}));
                    return null;
                case 0xb6:
                    send(reply(f, new byte[]{1, 0x10}));
                    send(frame(f, 0xb7, heCheckRecords()));
                    return null;
                case 0xb7:
                case 0xb8:
                    acks.add(f);
                    return null;
                case 0xc1:
                    time = param(p).getString("time");
                    return null;
                case 0xa9:
                    return reply(f, json(property));
                case 0xa6:
                    return reply(f, new byte[]{(byte) setNetwork(param(p))});
                case 0x0c:
                    speedTest();
                    return null;
                case 0xa8:
                    return reply(f, new byte[]{1});
                case 0x2e:
                    return reply(f, new byte[]{(byte) updateState});
                case 0xb1:
                    JSONArray names = remoteAps.names();
                    for (int i = 0; names != null && i < names.length(); i++) {
                        // pkgLeft "0" marks the last packet
                        send(reply(f, ("{\"pkgLeft\":\"" + (names.length() - 1 - i) + "\",\"ssid\":\"" + names.getString(i) + "\"}").getBytes(StandardCharsets.UTF_8)));
                    }
                    return null;
                case 0xb3:
                    return reply(f, new byte[]{1, (byte) (connectedAp() != null ? 1 : 0)});
                case 0x5b:
                    return reply(f, json(new JSONObject().put("apEssid", connectedAp())));
                case 0xac:
                    fiveG = false;
                    return null;
                case 0xd1:
                    JSONObject ping = param(p);
                    int count = Integer.parseInt(ping.getString("pingTime"));
                    for (int i = 1; i <= count; i++) {
                        send(reply(f, json(new JSONObject().put("pingStatus", i == count ? 1 : 0)
                                .put("pingData", ping.getString("pingByte") + " bytes from " + ping.getString("pingAddress") + ": icmp_seq=" + i))));
                    }
                    return null;
                case 0xd5:
                    String target = param(p).getString("ipaddr");
                    String gateway = network == null ? null : network.optString("staticGateway", null);
                    if (gateway != null) send(reply(f, json(new JSONObject().put("tracertStatus", 0).put("tracertData", "1 " + gateway))));
                    return reply(f, json(new JSONObject().put("tracertStatus", 1).put("tracertData", (gateway != null ? 2 : 1) + " " + target)));
                case 0xd3:
                    return reply(f, json(new JSONObject().put("ifconfigData", network == null ? "" : "eth0 inet " + network.optString("staticIp", "dhcp") + " netmask " + network.optString("staticMask", ""))));
                case 0xd4:
                    return reply(f, json(new JSONObject().put("routeData", network == null ? "" : "default via " + network.optString("staticGateway", "dhcp"))));
                case 0xd2:
                case 0xd6:
                    return null;
                case 0xb9:// telnet to the ONU: 1 open, 2 close
                    return reply(f, new byte[]{(byte) (p[0] == 1 ? 0x10 : 0x20)});
                case 0xc9:
                    String shown = onu.session(new String(p, StandardCharsets.UTF_8).trim());
                    return reply(f, (shown == null ? "" : shown).getBytes(StandardCharsets.UTF_8));
                case 0xf1:
                    return reply(f, p);
                case 0xf4:
                    files.add("tcpdump" + files.size() + ".pcap");
                    return reply(f, new byte[]{1});
                case 0xf2:
                    // the 113 box writes its keys in lower case under "param"
                    return reply(f, json(new JSONObject().put(nestParam ? "filetype" : "fileType", p[0])
                            .put(nestParam ? "filenumber" : "fileNumber", files.size()).put("data", new JSONArray(files))));
                case 0xf3:
                    JSONArray delete = param(p).getJSONArray("data");
                    int deleted = 0;
                    for (int i = 0; i < delete.length(); i++) if (files.remove(delete.getString(i))) deleted++;
                    return reply(f, new byte[]{(byte) deleted});
                default:
                    return super.answer(f);
            }
        } catch (JSONException | RuntimeException e) {
            return reply(f, new byte[]{19, 19});
        }
    }

    private static byte[] reply(byte[] f, byte[] payload) {
        return frame(f, f[7] & 0xff, payload);
    }

    private static byte[] frame(byte[] f, int command, byte[] payload) {
        return frame(f[1], f[2], f[3], command, payload);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private byte[] json(JSONObject o) throws JSONException {
        JSONObject out = nestParam ? new JSONObject().put("param", o) : o;
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject param(byte[] p) throws JSONException {
        JSONObject o = new JSONObject(new String(p, StandardCharsets.UTF_8));
        return o.has("param") ? o.getJSONObject("param") : o;
    }

    /** 1 accepted, 17 bad account, 18 AP not in reach or wrong password, 19 bad parameters. */
    private int setNetwork(JSONObject cfg) throws JSONException {
        switch (cfg.optString("networkMode")) {
            case "0xC1":
                if (cfg.optString("staticIp").isEmpty() || cfg.optString("staticGateway").isEmpty()) return 19;
                break;
            case "0xC2":
                break;
            case "0xC3":
                if (!cfg.optString("pppoePassword").equals(pppoeAccounts.optString(cfg.optString("pppoeName"), null))) return 17;
                break;
            case "0xC4":
                if (!cfg.optString("apPassword").equals(remoteAps.optString(cfg.optString("apEssid"), null))) return 18;
                break;
            default:
                return 19;
        }
        network = cfg;
        return 1;
    }

    private String connectedAp() {
        return network != null && "0xC4".equals(network.optString("networkMode")) ? network.optString("apEssid") : null;
    }

    /** Measures the line: speeds follow the line rate, the last report has testState 1. */
    private void speedTest() throws IOException, JSONException {
        int[] samples = {lineRateMbps * 8 / 10, lineRateMbps * 9 / 10, lineRateMbps * 19 / 20};
        int sum = 0;
        for (int i = 0; i < samples.length; i++) {
            sum += samples[i];
            JSONObject result = new JSONObject().put("currentSpeed", String.valueOf(samples[i]));
            boolean last = i == samples.length - 1;
            if (last) result.put("downAvgSpeed", String.valueOf(sum / samples.length)).put("peakSpeed", String.valueOf(samples[i]));
            send(frame(2, 1, 3, 0x0c, json(new JSONObject().put("testState", last ? 1 : 0).put("result", result))));
        }
    }

    private byte[] ponReading() {
        byte[] r = new byte[10];
        r[0] = 1;
        r[1] = (byte) wavelength;
        if (light == null) {
            r[2] = 2;// below the range
            return r;
        }
        double dbm = light + calibration;
        r[2] = (byte) (dbm < 0 ? 1 : 0);
        int dbm100 = (int) Math.round(Math.abs(dbm) * 100);
        r[3] = (byte) (dbm100 >> 8);
        r[4] = (byte) dbm100;
        double mw = Math.pow(10, dbm / 10);
        int unit = mw >= 1 ? 3 : mw >= 0.001 ? 2 : 1;
        long power100 = Math.round(mw * Math.pow(1000, 3 - unit) * 100);
        for (int i = 0; i < 4; i++) r[5 + i] = (byte) (power100 >> (24 - 8 * i));
        r[9] = (byte) unit;
        return r;
    }

    private byte[] heCheckRecords() {
        byte[] r = new byte[2 + 56 * onus.size()];
        r[0] = (byte) onus.size();
        r[1] = 1;// GPON
        for (int i = 0; i < onus.size(); i++) {
            String[] onu = onus.get(i);
            int at = 2 + 56 * i;
            System.arraycopy(onu[0].getBytes(StandardCharsets.ISO_8859_1), 0, r, at, 4);
            for (int j = 0; j < 4; j++) r[at + 4 + j] = (byte) Integer.parseInt(onu[0].substring(4 + 2 * j, 6 + 2 * j), 16);
            put(r, at + 8, onu[1], 10);
            put(r, at + 18, onu[2], 24);
            put(r, at + 42, onu[3], 12);
            int opm = (int) Math.round(Math.abs(Double.parseDouble(onu[4])) * 100);
            r[at + 54] = (byte) ((opm >> 8) | (onu[4].startsWith("-") ? 0x80 : 0));
            r[at + 55] = (byte) opm;
        }
        return r;
    }

    private static void put(byte[] r, int at, String s, int len) {
        byte[] b = String.format(Locale.ROOT, "%-" + len + "s", s).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, r, at, len);
    }
}
