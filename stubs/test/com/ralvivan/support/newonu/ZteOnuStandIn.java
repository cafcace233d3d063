package com.ralvivan.support.newonu;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a type A (ZTE) ONU's command line, reached over TCP on loopback like its telnet
 * session: it prints the prompt "/ # ", takes one command per line and answers the
 * "sendcmd 71 ..." and "setmac" lines of support.newonu.cmd.gather.typeA from the state it
 * holds, so what was set reads back. A factory reset clears the configuration but keeps the
 * flash tags (setmac). {@link #answer(String)} also serves the Bluetooth box stand-in.
 */
public final class ZteOnuStandIn extends OnuShellStandIn {
    private final boolean epon;
    private final Map<Integer, String> tags = new HashMap<>();
    private final Map<String, String> config = new HashMap<>();
    private final Map<String, String[]> wans = new LinkedHashMap<>();
    private int nextWan = 1;
    private int commands;

    public ZteOnuStandIn(boolean epon) throws IOException {
        super("/ # ");
        this.epon = epon;
        start();
    }

    /**
     * The ONU's output for one command line.
     */
    @Override
    public synchronized String answer(String line) {
        if (line.isEmpty()) return null;
        commands++;
        String[] a = line.split("\\s+");
        if (a[0].equals("setmac")) return setmac(a);
        if (a.length < 4 || !a[0].equals("sendcmd") || !a[1].equals("71")) return "sh: " + a[0] + ": not found";
        String area = a[2], op = a[3];
        String[] args = java.util.Arrays.copyOfRange(a, 4, a.length);
        switch (area + " " + op) {
            case "pondbg getponlinkstate":
                return "read command success.\r\nOptical TxPower: 2.1 dBm\r\nOptical RxPower: -18.5 dBm\r\n"
                        + "Onu LossInfo: 0\r\nOptical Temperature: 45.5\r\nOptical SupplyVoltage: 3.3\r\n"
                        + "Optical BiasCurrent: 12.0\r\n"
                        + (epon ? "epon Onu AuthState: " + (tags.containsKey(32) ? 2 : 1)
                        : "gpon Onu RegState: " + (tags.containsKey(2177) ? 5 : 2));
            case "pondbg getgemstat":
            case "pondbg getponmacstat":
                return "PacketsSent=" + commands + "\r\nPacketsReceived=" + commands + "\r\nDropPackets=0";
            case "pondbg setloid":
            case "pondbg setloidpwd":
                return set(op.substring(3), args);
            case "pondbg getloid":
                return "read command success.\r\nLOID:" + get("loid") + "\r\nPassword:" + get("loidpwd");
            case "pondbg getloidauthstate":
                return "LoidAuthState:" + (config.containsKey("loid") ? 1 : 0);
            case "wancdbg getbindmode":
                String mode = config.getOrDefault("bindmode", "1");
                return "fttxcmd success\r\nbindmode " + mode + " " + new String[]{"none", "internet", "iptv"}[Integer.parseInt(mode)];
            case "wancdbg setbindmode":
            case "wancdbg setmaplan":
                return args.length == 1 ? put(op.substring(3), args[0], "fttxcmd success") : "fttxcmd failed";
            case "wancdbg lsttestwan":
                StringBuilder sb = new StringBuilder("read command success.\r\n[WanSlectInfo]");
                for (String id : wans.keySet()) sb.append("\r\nWAN InstID:").append(id);
                return sb.toString();
            case "wancdbg addtestwan":
                if (args.length < 4) return "fttxcmd failed";
                wans.put(nextWan++ + "_" + args[0] + "_V4", args);
                return "fttxcmd success";
            case "wancdbg deltestwan":
                return args.length == 1 && wans.remove(args[0]) != null ? "fttxcmd success" : "fttxcmd failed";
            case "wancdbg showtestwan":
                return args.length == 1 && wans.containsKey(args[0]) ? showWan(args[0]) : "fttxcmd failed";
            case "othertest tr069test":
                return tr069(args);
            case "othertest restorefactory":
                config.clear();
                wans.clear();
                return "restore factory success.";
            case "othertest reboot":
            case "othertest savedb":
            case "othertest trace":
                return op + " command success.";
            default:
                return "fttxcmd failed";
        }
    }

    private String tr069(String[] a) {
        if (a.length == 0) return "fttxcmd failed";
        switch (a[0]) {
            case "showitmsconn":
                return "read command success.\r\nConnectURL:" + get("url") + "\r\nConnectUserName:" + get("acsuser")
                        + "\r\nConnectUserPassword:" + get("acspwd");
            case "showitmsconnrequest":
                return "read command success.\r\nConnectionRequestUsername:" + get("requser")
                        + "\r\nConnectionRequestPassword:" + get("reqpwd");
            case "setitmsconn":
                if (a.length != 4) return "read command fail.";
                put("url", a[1], null);
                put("acsuser", a[2], null);
                return put("acspwd", a[3], "set command success.");
            case "setitmsconnrequest":
                if (a.length != 3) return "read command fail.";
                put("requser", a[1], null);
                return put("reqpwd", a[2], "set command success.");
            case "setoui":
            case "setsn":
            case "setauthname":
                return set(a[0].substring(3), java.util.Arrays.copyOfRange(a, 1, a.length));
            case "showouisn":
                return "read command success.\r\nOUI:" + get("oui") + "\r\nSN:" + get("sn");
            case "showdevice":
                return "read command success.\r\nModelName:" + (epon ? "X460" : "F460") + "\r\nHardwareVersion:V2.0"
                        + "\r\nSoftwareVersion:V3.0";
            case "showdevinfo":
                return "read command success.\r\nPonType:" + (epon ? "EPON" : "GPON")
                        + "\r\nHardwareVersion:V2.0\r\nExtendVersion:V3.0\r\nOperator:CTCC";
            case "register":
                if (a.length < 2) return "register fail.";
                config.put("loid", a[1]);
                if (a.length > 2) config.put("loidpwd", a[2]);
                config.put("inform", "INFORM_SUCC");
                return "register command success.";
            case "heartbeat":
                return config.containsKey("inform") ? "heartbeat command success." : "heartbeat fail.";
            case "showtr069status":
                return "read command success.\r\nConnectStatus:" + (config.containsKey("inform") ? "CONN_SUCC" : "NOT_CONN")
                        + "\r\nInformStatus:" + config.getOrDefault("inform", "NOT_START_NO_TR069_WAN")
                        + "\r\nServiceStatus:NO_RESULT";
            case "showregstatus":
                return config.containsKey("inform") ? "read command success.\r\nRegisterStatus:0\r\nRegisterResult:1"
                        : "read command success.";
            default:
                return "fttxcmd failed";
        }
    }

    private String showWan(String id) {
        String[] w = wans.get(id);
        StringBuilder sb = new StringBuilder("read command success.\r\nWAN InstID:" + id + "\r\nServiceMode:" + w[0]
                + "\r\nNetMode:" + w[1] + "\r\nVlanMode:" + w[2] + "\r\nVlanID:" + w[3]);
        String[] keys = w[1].equals("PPPOE") ? new String[]{"Username", "Password"}
                : w[1].equals("STATIC") ? new String[]{"IP", "Mask", "Gateway", "DNS1", "DNS2"} : new String[0];
        for (int i = 0; i < keys.length && 4 + i < w.length; i++) sb.append("\r\n").append(keys[i]).append(':').append(w[4 + i]);
        return sb.toString();
    }

    private String setmac(String[] a) {
        if (a.length < 3) return "setmac fail";
        int tag = Integer.parseInt(a[2]);
        if (a[1].equals("1")) {
            if (a.length > 3) tags.put(tag, a[3]);
            else tags.remove(tag);
            return "set tag success";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : tags.getOrDefault(tag, "").getBytes(StandardCharsets.US_ASCII)) hex.append(String.format("%02x ", b));
        return "get tag:" + hex + "tag end";
    }

    private String set(String key, String[] args) {
        return args.length == 1 ? put(key, args[0], "set command success.") : "set command fail.";
    }

    private String put(String key, String value, String reply) {
        config.put(key, value);
        return reply;
    }

    private String get(String key) {
        return config.getOrDefault(key, "");
    }
}
