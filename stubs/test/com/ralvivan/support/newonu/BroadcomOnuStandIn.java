package com.ralvivan.support.newonu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Broadcom ONU's command line (types B and B-Bosa of
 * support.newonu.cmd.gather; prompt "# ", see {@link OnuShellStandIn}). It answers the "mdm
 * getpv/setpv", "laser", "loid", "ctwan", "testmode", "swversion", "addr show", "sh"/"bs"/"exit",
 * "cwmp getvalues", "epon/gpon status", "eponctl llid", "omci capture" and "tftp" lines from the
 * state it holds, so what was set reads back. The TR-069, LOID and PON states are worked out from
 * that state: the ACS is reached once a TR069 WAN and an ACS URL are set, the account is accepted
 * once a LOID or GPON password is set, the PON link is up while the fiber is plugged in. A TFTP
 * server answers only on loopback; nothing is sent anywhere.
 */
public final class BroadcomOnuStandIn extends OnuShellStandIn {
    private static final String IGD = "InternetGatewayDevice.";
    private static final String USER_INFO = IGD + "X_CT-COM_UserInfo.";
    private static final String G984 = IGD + "X_ITU_T_ORG.G_984_4.";
    private static final String[] PORTS = {"wan0", "lan0", "lan1", "lan2", "lan3"};
    private final boolean epon;
    private final boolean bosa;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> wans = new LinkedHashMap<>();
    private final Map<String, String> mirrors = new LinkedHashMap<>();
    private String loid = "";
    private String loidPassword = "";
    private String testmode = "0";
    private boolean fiber = true;
    private boolean omciCapture;
    private int nextWan = 1;

    /**
     * @param bosa a B-Bosa build (its version names BOSA)
     */
    public BroadcomOnuStandIn(boolean epon, boolean bosa) throws IOException {
        super("# ");
        this.epon = epon;
        this.bosa = bosa;
        String d = IGD + "DeviceInfo.";
        params.put(d + "Manufacturer", "BRCM");
        params.put(d + "ManufacturerOUI", "00D0D0");
        params.put(d + "ModelName", bosa ? "SFU-B-BOSA" : "SFU-B");
        params.put(d + "ProductClass", "SFU");
        params.put(d + "SerialNumber", "00D0D0-B0000001");
        params.put(d + "HardwareVersion", "V1.0");
        params.put(d + "SoftwareVersion", "V2.1.0");
        params.put(d + "AdditionalHardwareVersion", epon ? "68385ESFU" : "968385GSP");
        params.put(d + "AccessType", epon ? "EPON" : "GPON");
        params.put(d + "Province", "1300");
        // booted from a factory reset
        params.put(d + "ResetFlag", "1");
        for (String k : new String[]{"URL", "Username", "Password", "ConnectionRequestUsername", "ConnectionRequestPassword"}) {
            params.put(IGD + "ManagementServer." + k, "");
        }
        params.put(USER_INFO + "SnName", "");
        params.put(USER_INFO + "Password", "");
        start();
    }

    /**
     * Plugs the fiber in or pulls it out.
     */
    public synchronized void setFiber(boolean plugged) {
        fiber = plugged;
    }

    @Override
    public synchronized String answer(String line) {
        List<String> a = words(line);
        if (a.isEmpty()) return "";
        String cmd = a.get(0);
        String arg = a.size() > 1 ? a.get(1) : "";
        switch (cmd) {
            case "sh":
            case "exit":
                return "";
            case "mdm":
                if (arg.equals("getpv") && a.size() == 3) return getpv(a.get(2));
                if (arg.equals("setpv") && a.size() == 4) return setpv(a.get(2), a.get(3));
                return "usage: mdm getpv|setpv <fullpath> [value]";
            case "cwmp":
                return arg.equals("getvalues") && a.size() == 3 ? getvalues(a.get(2)) : "usage: cwmp getvalues <path>";
            case "swversion":
                return "Customer Version: BCM68385-11" + (epon ? "E" : "G") + (bosa ? "-BOSA" : "") + "-V2.1.0\r\n"
                        + "Build Timestamp: 20190301_1030\r\nHardware Version: " + params.get(IGD + "DeviceInfo.HardwareVersion");
            case "addr":
                return "Interface br0\r\nBase MAC address 00:d0:d0:12:34:56";
            case "laser":
                return laser(arg, a.size() > 2 ? a.get(2) : "");
            case "loid":
                return loid(a);
            case "testmode":
                if (a.size() == 1) return testmode;
                testmode = arg;
                return "";
            case "ctwan":
                return ctwan(a);
            case "bs":
                return bs(a);
            case "epon":
                return "EPON link state: " + (epon && fiber ? "Up" : "NoLink");
            case "gpon":
                return "ONU state: " + (!epon && fiber ? "O5" : "O1");
            case "eponctl":
                return epon && fiber ? "idx:0 llid:1 state:registered" : "eponctl: link down";
            case "omci":
                omciCapture = line.contains("--state on");
                return "OMCI capture " + (omciCapture ? "on" : "off");
            case "tftp":
                return tftp(a);
            default:
                return "sh: " + cmd + ": not found";
        }
    }

    private String get(String path) {
        boolean informed = acsReached();
        boolean account = !loid.isEmpty() || !params.get(USER_INFO + "Password").isEmpty();
        switch (path) {
            case IGD + "X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState":
                return !wans.containsValue("TR069") ? "Invalid_WANConn"
                        : params.get(IGD + "ManagementServer.URL").isEmpty() ? "Invalid_Config" : "Inform_Success";
            case IGD + "X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState":
                return informed ? "CONN_REQ_SUCCESS" : "NONE";
            case USER_INFO + "Status":
                return account ? "0" : "1";
            case USER_INFO + "Result":
                return account && informed ? "1" : "0";
            case G984 + "EquipmentManagement.LOID.AuthenticationStates":
                return loid.isEmpty() ? "0" : fiber ? "1" : "0";
            case G984 + "AniManagement.AniG.1.TotalTcontNumber":
                return String.valueOf(wans.size());
            default:
                Matcher m = Pattern.compile(Pattern.quote(G984 + "AniManagement.TCont.") + "(\\d+)\\.AllocId").matcher(path);
                if (m.matches() && Integer.parseInt(m.group(1)) <= wans.size()) return String.valueOf(255 + Integer.parseInt(m.group(1)));
                return params.get(path);
        }
    }

    private boolean acsReached() {
        return wans.containsValue("TR069") && !params.get(IGD + "ManagementServer.URL").isEmpty();
    }

    private String getpv(String path) {
        String value = get(path);
        return value == null ? "Invalid fullpath " + path : "Param name=" + path + "\r\nParam value=" + value;
    }

    private String setpv(String path, String value) {
        if (!params.containsKey(path)) return "Invalid fullpath " + path + "\r\nret=[ 9005]";
        // the GPON password holds at most 10 characters
        params.put(path, path.equals(USER_INFO + "Password") ? value.substring(0, Math.min(10, value.length())) : value);
        return "ret=[ 0]";
    }

    private String getvalues(String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"Status", "Result", "SnName", "Password"}) {
            String path = USER_INFO + key;
            if (path.startsWith(prefix + ".")) sb.append(path).append("\r\n").append(get(path)).append("\r\n");
        }
        return sb.length() == 0 ? "Invalid fullpath " + prefix : sb.toString();
    }

    private String laser(String arg, String option) {
        switch (arg) {
            case "power":
                return option.equals("--txread") ? "Tx Optical Power: 2.1 dBm" : "Rx Optical Power: " + (fiber ? "-18.5" : "-inf") + " dBm";
            case "temperature":
                return "Operation succesfull! Temperature value is 45 c";
            case "voltage":
                return "Operation succesfull! Voltage value is  3264  mV";
            case "txbias":
                return "Operation succesfull! TxBias value is 12000 uA";
            default:
                return "usage: laser power|temperature|voltage|txbias";
        }
    }

    private String loid(List<String> a) {
        if (a.size() == 2 && a.get(1).equals("show")) return "LOID: " + loid + "\r\nPassword: " + loidPassword;
        if (a.size() == 2 && a.get(1).equals("showauthstatus")) {
            return "LOID Auth: " + (loid.isEmpty() ? "LOID_NONE" : fiber ? "SUCCESS" : "FAIL");
        }
        Map<String, String> o = options(a, 1);
        if (!o.containsKey("loid")) return "loid: set fail";
        loid = o.get("loid");
        loidPassword = o.getOrDefault("password", "");
        return "set loid success";
    }

    private String ctwan(List<String> a) {
        if (a.size() == 3 && a.get(1).equals("delete")) {
            return wans.remove(a.get(2)) != null ? "ctwan delete success" : "ctwan delete fail: no " + a.get(2);
        }
        if (a.size() < 2 || !a.get(1).equals("add")) return "usage: ctwan add|delete";
        Map<String, String> o = options(a, 2);
        String service = o.get("servicemode");
        if (!(epon ? "epon" : "gpon").equals(o.get("uplink")) || service == null || !o.containsKey("vlan")) {
            return "ctwan add fail: bad options";
        }
        if (wans.containsValue(service)) return "ctwan add fail: " + service + " exists";
        String name = (epon ? "epon0." : "veip0.") + nextWan++;
        wans.put(name, service);
        return "ctwan add success: " + name;
    }

    private String bs(List<String> a) {
        if (a.size() == 3 && a.get(1).equals("/b/e") && a.get(2).equals("port")) {
            StringBuilder sb = new StringBuilder();
            for (String p : PORTS) {
                sb.append("port/index=").append(p).append(" {\r\n  index : ").append(p)
                        .append("\r\n  mirror_cfg : ").append(mirrors.getOrDefault(p, "{}")).append("\r\n}\r\n");
            }
            return sb.toString();
        }
        if (a.size() == 4 && a.get(1).equals("/b/c") && a.get(2).startsWith("port/index=")
                && a.get(3).matches("mirror_cfg=\\{rx_dst_port=\\{port/index=\\w+},tx_dst_port=\\{port/index=\\w+}}")) {
            mirrors.put(a.get(2).substring("port/index=".length()), a.get(3).substring("mirror_cfg=".length()));
            return "";
        }
        return "bs: invalid object";
    }

    private String tftp(List<String> a) {
        String server = a.get(a.size() - 1);
        if (!server.startsWith("127.")) return "tftp: timeout";
        if (a.contains("-p")) return omciCapture ? "omci.msg sent" : "tftp: can't open '/var/omci.msg'";
        String file = a.get(a.indexOf("-f") + 1);
        // the ONU now runs the image
        params.put(IGD + "DeviceInfo.SoftwareVersion", file);
        return "Image " + file + " written";
    }

    /**
     * "--name value" pairs from index from on.
     */
    private static Map<String, String> options(List<String> a, int from) {
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = from; i + 1 < a.size(); i++) {
            if (a.get(i).startsWith("--")) o.put(a.get(i).substring(2), a.get(++i));
        }
        return o;
    }

    /**
     * The line split into words as the shell does: spaces separate, single quotes keep text
     * whole ('\'' is a quote inside).
     */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = null;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : line.toCharArray()) {
            if (c == '\'' && !escaped) {
                quoted = !quoted;
                if (w == null) w = new StringBuilder();
            } else if (c == '\\' && !quoted && !escaped) {
                escaped = true;
            } else if (c == ' ' && !quoted && !escaped) {
                if (w != null) words.add(w.toString());
                w = null;
            } else {
                if (w == null) w = new StringBuilder();
                w.append(c);
                escaped = false;
            }
        }
        if (w != null) words.add(w.toString());
        return words;
    }
}
