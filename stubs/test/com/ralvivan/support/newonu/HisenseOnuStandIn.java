package com.ralvivan.support.newonu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a type C (Hisense, EcoNet chip) ONU's command line, or with smart for the type C
 * smart gateway (with WLAN), reached over TCP on loopback like its telnet session. It keeps its
 * configuration as tcapi tables and answers the lines of support.newonu.cmd.gather.typeC and
 * typeCSmart from them: "tcapi show/get/set/commit/save", "prolinecmd ...", "ponmgr ..." and
 * "cat /proc/tc3162/gsw_mib6" (which only the plain type has), so what was set reads back. The
 * traffic counters count the lines it has answered. Each command's output ends with a line "OK",
 * as the device's does; the plain type answers the smart gateway's prolinecmd displays with
 * "unknown command".
 */
public final class HisenseOnuStandIn extends OnuShellStandIn {
    private static final String SEED = "Sys|ExtendVersion=CTCC_01_01|OperationFlag=HeBei|BaseMac=00:1A:34:0A:1B:2C\n"
            + "GPON_Capability|OperatorID=TELECOM\nEPON_Capability|OperatorID=TELECOM\n"
            + "DeviceInfo|HWVersion=HS8145_3.1H|ManufacturerOUI=001A34|ModelName=HS8145C|CustomerSWVersion=V1.0.1|CustomerHWVersion=V3.1\n"
            + "DeviceInfo_devParaDynamic|SerialNum=HSGQ0A1B2C3D|ManufacturerOUI=001A34\n"
            + "Cwmp|acsUrl=http://127.0.0.1:9090/acs|acsUserName=hgw|acsPassword=hgwpw|conReqUserName=itms|conReqPassword=itmspw|acsInformInterval=180\n"
            + "deviceAccount_Entry|registerStatus=|registerResult=1\nXPON|LinkSta=1\nLan_Dhcp|type=1\n"
            + "GPON_ONU|SerialNumber=HSGQ0A1B2C3D|Password=\nGPON_LOIDAuth|LOID=|Password=\nEPON_LOIDAuth|LOID=|Password=\n"
            + "Optical|temperature=45000|supplyVoltage=3290|txBiasCurrent=12|txPower=2100|rxPower=-18500\n"
            + "VoIPBasic_Common|RegistrarServer=ims.example.net|RegistrarServerPort=5060|SIPProxyAddr=ims.example.net|SIPProxyPort=5060|SIPProtocol=IMSSIP\n"
            + "VoIPBasic_Entry0|Enable=Yes|SIPAuthenticationName=8001|SIPPassword=8001pw|SIPDisplayNumber=8001\n"
            + "VoIPAdvanced_Common|SIPDomain=ims.example.net\nVoIPH248_Entry0|PhysicalTermID=A0\nInfoVoIP_Entry0|Status=Up\n"
            + "VoIPH248_Common|DeviceID=hs8145|MediaGatewayPort=2944|MediaGatewayControler=mgc.example.net|MediaGatewayControlerPort=2944|EphemeralTermIDUniform=1|EphemeralTermIDNum=32\n"
            + "Wan_PVC0_Entry0|ServiceList=TR069|WanMode=Route|VLANMode=TAG|VLANID=46|MVID=-1|ISP=dhcp|LAN1=No|IFIdx=0|DHCPRealy=No|DHCPEnable=1\n"
            + "Wan_PVC1_Entry0|ServiceList=INTERNET|WanMode=Route|VLANMode=TAG|VLANID=41|MVID=-1|ISP=pppoe|USERNAME=|PASSWORD=|LAN1=Yes|IFIdx=1|DHCPRealy=No|DHCPEnable=1\n"
            + "WLan_Entry0|SSID=HS-0A1B|AuthMode=WPA2PSK|EncrypType=AES|WPAPSK=hs0a1b2c|enableSSID=1|channel=6|WirelessMode=9\n"
            + "WLan_Common|APOn=1|WPSEnable=0|WPSMode=1\n"
            + "LanHost_Entry0|Ip=192.168.1.2|Mac=a0:b1:c2:d3:e4:f5|Expire=01:00:30:00|Vendor=vendorx|Model=phone|Url=|Wireless=yes\n"
            + "LanHost_Entry1|Ip=192.168.1.3|Mac=a0:b1:c2:d3:e4:f6|Expire=01:02:00:00|Vendor=vendory|Model=pc|Url=|Wireless=no";
    private final boolean smart;
    private final boolean epon;
    private final Map<String, Map<String, String>> tables = new LinkedHashMap<>();
    private int lines;
    /**
     * The last upgrade asked for: file name and TFTP server
     */
    public String upgrade;

    public HisenseOnuStandIn(boolean smart, boolean epon) throws IOException {
        super("# ");
        this.smart = smart;
        this.epon = epon;
        for (String row : SEED.split("\n")) {
            String[] cells = row.split("\\|");
            for (int i = 1; i < cells.length; i++) set(cells[0], cells[i].substring(0, cells[i].indexOf('=')), cells[i].substring(cells[i].indexOf('=') + 1));
        }
        start();
    }

    @Override
    public synchronized String answer(String line) {
        lines++;
        List<String> w = words(line);
        String out;
        if (w.isEmpty()) out = "";
        else if (w.get(0).equals("tcapi")) out = tcapi(w);
        else if (w.get(0).equals("prolinecmd") && w.size() > 1) out = prolinecmd(w);
        else if (w.get(0).equals("ponmgr") && w.size() > 3) out = ponmgr(w.get(1) + " " + w.get(3));
        else if (line.equals("cat /proc/tc3162/gsw_mib6")) out = smart ? "cat: can't open '/proc/tc3162/gsw_mib6': No such file or directory" : gswMib();
        else out = "sh: " + w.get(0) + ": not found";
        return out.isEmpty() ? "OK" : out + "\r\nOK";
    }

    private String tcapi(List<String> w) {
        String op = w.size() > 1 ? w.get(1) : "";
        if (op.equals("commit") || op.equals("save")) return "";
        if (op.equals("show") && w.size() == 3) return show(w.get(2));
        if (op.equals("get") && w.size() == 4) return table(w.get(2)).getOrDefault(w.get(3), "");
        if (op.equals("set") && w.size() >= 5) {
            set(w.get(2), w.get(3), String.join(" ", w.subList(4, w.size())));
            return "";
        }
        return "usage: tcapi [set|get|show|commit|save] ...";
    }

    private String show(String node) {
        StringBuilder sb = new StringBuilder();
        if (node.equals("Wan")) {
            for (String name : tables.keySet()) {
                if (!name.startsWith("Wan_PVC")) continue;
                sb.append("Node:").append(name.split("_")[1]).append("\r\nNode:").append(name.split("_")[2]).append("\r\n");
                table(name).forEach((k, v) -> sb.append(k).append('=').append(v).append("\r\n"));
            }
            return sb.toString().trim();
        }
        Map<String, String> t = new LinkedHashMap<>(table(node));
        String loid = table((epon ? "EPON" : "GPON") + "_LOIDAuth").get("LOID");
        if (node.equals("XPON_Common")) {
            t.put("phyStatus", linkUp() ? "up" : "down");
            t.put("trafficStatus", linkUp() && !loid.isEmpty() ? "up" : "down");
        } else if (node.endsWith("_LOIDAuth")) {
            t.put("AuthStatus", t.getOrDefault("LOID", "").isEmpty() ? "0" : "1");
        } else if (node.equals("Cwmp_Entry")) {
            Map<String, String> wan = wan("TR069");
            int inform = wan == null || !connected(wan) ? 1 : table("Cwmp").get("acsUrl").isEmpty() ? 4 : 8;
            t.put("CwmpOpenFlag", "1");
            t.put("AcsConnStatus", inform == 8 ? "2" : "5");
            t.put("Inform_Status", String.valueOf(inform));
        }
        t.forEach((k, v) -> sb.append(k).append('=').append(v).append("\r\n"));
        return sb.toString().trim();
    }

    private String prolinecmd(List<String> w) {
        String op = w.get(1), verb = w.size() > 2 ? w.get(2) : "";
        String arg = w.size() > 3 ? w.get(3) : "";
        String pon = op.startsWith("epon") ? "EPON_LOIDAuth" : "GPON_LOIDAuth";
        switch (op + " " + verb) {
            case "xponsn display":
                return "XponSN:" + table("GPON_ONU").get("SerialNumber");
            case "xponpwd display":
                return "XponPwd:" + table("GPON_ONU").get("Password");
            case "xponsn set":
                return set("GPON_ONU", "SerialNumber", arg);
            case "xponpwd set":
                return set("GPON_ONU", "Password", arg);
            case "gponloid set":
            case "eponloid set":
                return set(pon, "LOID", arg);
            case "gponloidpwd set":
            case "eponloidpwd set":
                return set(pon, "Password", arg);
            case "sfpmode display":
                return "sfpmode: " + (smart ? 0 : 1);
            case "upgrade set":
                // prolinecmd upgrade set filename F serverip IP
                if (w.size() != 7 || !w.get(6).matches("\\d{1,3}(\\.\\d{1,3}){3}")) return "tftp: timeout";
                upgrade = w.get(4) + "@" + w.get(6);
                return "";
        }
        if (smart) {
            switch (op + " " + verb) {
                case "waninfo display":
                    StringBuilder sb = new StringBuilder();
                    for (String name : tables.keySet()) if (name.startsWith("Wan_PVC")) sb.append(wanInfo(name));
                    return sb.toString().trim();
                case "wanchange ifindex":
                    return wanChange(arg, w.subList(4, w.size()));
                case "tr069waninfo display":
                    Map<String, String> wan = wan("TR069");
                    return "ConnectionError=" + (wan != null && connected(wan) ? "Connected" : "Not Connected");
                case "macshow ":
                    return "MAC: " + table("Sys").get("BaseMac");
                case "operationflag display":
                    return "OperationFlag=" + table("Sys").get("OperationFlag");
                case "wlaninfo display":
                    return show("WLan_Entry0");
                case "wlanap display":
                    return table("WLan_Common").get("APOn");
                case "wpsenable display":
                    return table("WLan_Common").get("WPSEnable");
                case "wpsmode display":
                    return table("WLan_Common").get("WPSMode");
                case "wirelessdevice display":
                case "dhcpdevice display":
                case "tndevice display":
                    return hosts(op);
            }
        }
        return "prolinecmd: unknown command " + op;
    }

    private String ponmgr(String what) {
        switch (what) {
            case "system ddmi":
                StringBuilder sb = new StringBuilder();
                table("Optical").forEach((k, v) -> sb.append(k).append(": ").append(linkUp() || !k.endsWith("Power") ? v : "-40000").append("\r\n"));
                return sb.toString().trim();
            case "system ponwanstats":
                return "RxDropCnt = 0, TxDropCnt = 0\r\nRxFrameCnt = " + lines + ", TxFrameCnt = " + (lines - 1)
                        + "\r\nRxMulticastCnt = 0, TxMulticastCnt = 0\r\nRxBroadcastCnt = 0, TxBroadcastCnt = 0";
            case "gpon info":
                return "ONU ID: 1\r\nONU State: " + (linkUp() && !table("GPON_ONU").get("SerialNumber").isEmpty() ? "O5" : "O1");
            case "gpon tcont":
                return "TCONT ID: 1, Alloc ID: 256\r\nTCONT ID: 2, Alloc ID: 257";
            case "gpon gemport":
                return "GEM Port: 1024, TCONT ID: 1\r\nGEM Port: 1025, TCONT ID: 2";
            default:
                return "ponmgr: unknown command";
        }
    }

    private String gswMib() {
        return "****************************************\r\nCH    0 Rx Drop Pkts         =     0\r\nCH    0 Rx Unicase Pkts      =  " + lines
                + "\r\nCH    0 Rx Multicast Pkts    =     0\r\nCH    0 Rx Broadcast Pkts    =     0\r\nCH    1 Tx Drop Pkts         =     0"
                + "\r\nCH    1 Tx Unicase Pkts      =  " + (lines - 1) + "\r\nCH    1 Tx Multicast Pkts    =     0\r\nCH    1 Tx Broadcast Pkts    =     0";
    }

    /**
     * One WAN as the smart gateway lists it; its index is the digit that starts GUIInterfaceName.
     */
    private String wanInfo(String name) {
        Map<String, String> t = table(name);
        boolean route = t.get("WanMode").equals("Route");
        String vlan = t.get("VLANMode").equals("TAG") ? t.get("VLANID") : t.get("VLANMode").equals("UNTAG") ? "4096" : "4097";
        return "WanMode=" + t.get("WanMode") + "\r\nGUIInterfaceName=" + (Integer.parseInt(t.get("IFIdx")) + 1) + "_" + t.get("ServiceList")
                + (route ? "_R_VID_" : "_B_VID_") + vlan + (route ? "\r\nWanIPType=" + t.get("ISP") : "") + "\r\nVLANID=" + vlan
                + "\r\nMulticastVID=" + t.get("MVID") + "\r\nUsername=" + t.getOrDefault("USERNAME", "") + "\r\nPassword=" + t.getOrDefault("PASSWORD", "")
                + "\r\nIP=" + t.getOrDefault("IPADDR", "") + "\r\nNetMask=" + t.getOrDefault("NETMASK", "") + "\r\nGateWay=" + t.getOrDefault("GATEWAY", "")
                + "\r\nDNS=" + t.getOrDefault("DNS1", "") + "\r\nSecDNS=" + t.getOrDefault("DNS2", "")
                + "\r\nConnectionError=" + (connected(t) ? "Connected" : "Not Connected") + "\r\nLAN=" + t.get("LAN1") + "\r\n";
    }

    /**
     * prolinecmd wanchange ifindex I (vlanmode M [vlan N] multicastvlan K | username U password P
     * | ipaddr IP MASK gateway GW primarydns D1 [secondarydns D2]); prints nothing when done.
     */
    private String wanChange(String index, List<String> a) {
        String name = null;
        for (String n : tables.keySet()) if (n.startsWith("Wan_PVC") && index.equals(String.valueOf(Integer.parseInt(table(n).get("IFIdx")) + 1))) name = n;
        if (name == null || a.isEmpty()) return "wanchange: no such wan " + index;
        Map<String, String> t = table(name);
        switch (a.get(0)) {
            case "vlanmode":
                t.put("VLANMode", a.get(1));
                if (a.get(1).equals("TAG")) t.put("VLANID", a.get(3));
                t.put("MVID", a.get(a.size() - 1));
                return "";
            case "username":
                t.put("ISP", "pppoe");
                t.put("USERNAME", a.get(1));
                t.put("PASSWORD", a.get(3));
                return "";
            case "ipaddr":
                String[] keys = {"IPADDR", "NETMASK", "", "GATEWAY", "", "DNS1", "", "DNS2"};
                t.put("ISP", "static");
                t.put("DNS2", "");
                for (int i = 0; i < keys.length && i + 1 < a.size(); i++) if (!keys[i].isEmpty()) t.put(keys[i], a.get(i + 1));
                return "";
            default:
                return "wanchange: bad arguments";
        }
    }

    private String hosts(String op) {
        StringBuilder sb = new StringBuilder();
        for (String name : tables.keySet()) {
            if (!name.startsWith("LanHost_")) continue;
            Map<String, String> t = table(name);
            if (op.equals("dhcpdevice")) {
                sb.append("IP:").append(t.get("Ip")).append("\r\nMac:").append(t.get("Mac")).append("\r\nDHCPExpire:").append(t.get("Expire")).append("\r\n");
            } else if (op.equals("tndevice")) {
                for (String k : new String[]{"Ip", "Mac", "Vendor", "Model", "Url", "Wireless"}) sb.append(k).append('=').append(t.get(k)).append("\r\n");
            } else if (t.get("Wireless").equals("yes")) {
                for (String k : new String[]{"Ip", "Mac", "Expire"}) sb.append(k).append('=').append(t.get(k)).append("\r\n");
            }
        }
        return sb.toString().trim();
    }

    private Map<String, String> wan(String service) {
        for (String name : tables.keySet()) if (name.startsWith("Wan_PVC") && service.equals(table(name).get("ServiceList"))) return table(name);
        return null;
    }

    /**
     * A routed WAN is up once it has what its address mode needs.
     */
    private boolean connected(Map<String, String> wan) {
        switch (wan.get("ISP")) {
            case "dhcp":
                return linkUp();
            case "pppoe":
                return linkUp() && !wan.getOrDefault("USERNAME", "").isEmpty();
            default:
                return linkUp() && !wan.getOrDefault("IPADDR", "").isEmpty();
        }
    }

    private boolean linkUp() {
        return !table("XPON").get("LinkSta").contains("0");
    }

    private Map<String, String> table(String node) {
        return tables.computeIfAbsent(node, k -> new LinkedHashMap<>());
    }

    private String set(String node, String key, String value) {
        table(node).put(key, value);
        return "";
    }

    /**
     * The line's words as the shell splits them: quotes keep spaces, '\'' gives a quote.
     */
    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quote != 0 && c != quote) {
                word.append(c);
            } else if (quote != 0) {
                quote = 0;
            } else if (c == '\'' || c == '"') {
                if (word == null) word = new StringBuilder();
                quote = c;
            } else if (c == '\\' && i + 1 < line.length()) {
                if (word == null) word = new StringBuilder();
                word.append(line.charAt(++i));
            } else if (Character.isWhitespace(c)) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }
}
