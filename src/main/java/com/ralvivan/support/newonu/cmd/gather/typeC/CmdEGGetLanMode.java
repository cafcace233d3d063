/*
 * Turns the text printed by "tcapi show Wan" into a list of RawWan entries, one per WAN
 * connection. register adds the command to a CommandManager under the EG_GET_LANMODE id, genCmd
 * supplies the fixed command line, and parse walks the reply line by line. Each line containing
 * "Node:PVC" starts a new RawWan, which is appended to the list at once. Every later key line
 * fills fields of that current entry until the next PVC line. The result is returned unchecked as
 * a List<RawWan>, and it is empty when the reply is empty or has no PVC line.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class CmdEGGetLanMode implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        // A null manager makes registration a silent no-op. Otherwise the Cmd takes the enum's
        // ordinal and name as its id and name, and this instance as the parser that turns replies
        // into results.
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_LANMODE.ordinal();
            cmd.name = Cmd1Enum.EG_GET_LANMODE.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        List<RawWan> wanList = new ArrayList<>();
        // This placeholder entry is never added to the list, so key lines that arrive before the
        // first "Node:PVC" line are written into it and lost.
        RawWan wan = new RawWan();

        if (!TextUtils.isEmpty(rst)) {
            // Lines are split on CRLF only. The chain below tests substrings in order and the
            // first match wins, so each line sets at most one field of the current entry.
            String[] lines = rst.split("\r\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
//                    Node:PVC0
                    if (line.contains("Node:PVC")) {
                        // The entry is added to the list before its fields are filled. The list
                        // holds the reference, so every later assignment to wan shows up in the
                        // returned list.
                        wan = new RawWan();
                        wanList.add(wan);
                        wan.NodeP = BaseOnuTool.getValue(line, ":");
                    } else
//                    Node:Entry0
                    if (line.contains("Node:Entry")) {
                        wan.NodeE = BaseOnuTool.getValue(line, ":");
                    } else
//                    ServiceList=INTERNET
//                    ServiceList=VOICE
//                    ServiceList=OTHER
//                    ServiceList=IPTV
//                    ServiceList=TR069
                    if (line.contains("ServiceList=")) {
                        // The device's VOICE maps to the VOIP model. A value outside the listed
                        // cases leaves the service model as it was.
                        String mode = BaseOnuTool.getValue(line, "=", "");
                        switch (mode) {
                            case "INTERNET":
                                wan.setServiceModel(Wan.ServiceModel.INTERNET);
                                break;
                            case "VOICE":
                                wan.setServiceModel(Wan.ServiceModel.VOIP);
                                break;
                            case "TR069":
                                wan.setServiceModel(Wan.ServiceModel.TR069);
                                break;
                            case "IPTV":
                                wan.setServiceModel(Wan.ServiceModel.IPTV);
                                break;
                            case "OTHER":
                                wan.setServiceModel(Wan.ServiceModel.OTHER);
                                break;
                        }
                    } else
//                    WanMode=Route
//                    WanMode=Bridge
                    if (line.contains("WanMode=")) {
                        // Only Route and Bridge are recognised. Any other value leaves wanMode at
                        // whatever the RawWan already held.
                        String mode = BaseOnuTool.getValue(line, "=", "");
                        switch (mode) {
                            case "Route":
                                wan.wanMode = RawWan.WanMode.Route;
                                break;
                            case "Bridge":
                                wan.wanMode = RawWan.WanMode.Bridge;
                                break;
                        }
                    } else
//                    VLANMode=TAG
//                    VLANMode=UNTAG
//                    VLANMode=TRANSPARENT
                    if (line.contains("VLANMode=")) {
                        String mode = BaseOnuTool.getValue(line, "=", "");
                        switch (mode) {
                            case "TAG":
                                wan.setVlanModel(Wan.VlanModel.TAG);
                                break;
                            case "UNTAG":
                                wan.setVlanModel(Wan.VlanModel.UNTAG);
                                break;
                            case "TRANSPARENT":
                                wan.setVlanModel(Wan.VlanModel.TRANSPARENT);
                                break;
                        }
                    } else

//                    VLANID=134
                    if (line.contains("VLANID=")) {
                        // The VLAN id comes from BaseOnuTool.getDigit on the whole line with a
                        // second argument of "43". If that result is not a plain integer,
                        // Integer.parseInt throws NumberFormatException, which is not a
                        // ParseException and is not declared here.
                        wan.setVlanID(Integer.parseInt(BaseOnuTool.getDigit(line, "43")));
                    } else
//                    LAN1=No
//                    LAN2=Yes
//                    LAN3=No
//                    LAN4=No
                    if (line.contains("LAN1=")) {
                        // Port flags are case-insensitive matches against "Yes". For example,
                        // "LAN2=Yes" or "LAN2=yes" gives true, and "No" or any other text gives
                        // false.
                        wan.LAN1 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("LAN2=")) {
                        wan.LAN2 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("LAN3=")) {
                        wan.LAN3 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("LAN4=")) {
                        wan.LAN4 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else
//                    SSID1=Yes
//                    SSID2=No
//                    SSID3=No
//                    SSID4=No
                    if (line.contains("SSID1=")) {
                        wan.SSID1 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("SSID2=")) {
                        wan.SSID2 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("SSID3=")) {
                        wan.SSID3 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else if (line.contains("SSID4=")) {
                        wan.SSID4 = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else
//                    IFIdx=32
                    if (line.contains("IFIdx=")) {
                        // IFIdx takes the digits of the value after "=", so "IFIdx=32" gives 32. A
                        // non-numeric result makes parseInt throw NumberFormatException.
                        wan.IFIdx = Integer.parseInt(BaseOnuTool.getDigit(BaseOnuTool.getValue(line, "=")));
                    } else
//                    DHCPRealy=No
                    if (line.contains("DHCPRealy=")) {
                        wan.DHCPRealy = isTrueValue(BaseOnuTool.getValue(line, "="), "Yes");
                    } else
//                    DHCPEnable=1
                    if (line.contains("DHCPEnable=")) {
                        // DHCPEnable uses "1" as its true value rather than "Yes", so
                        // "DHCPEnable=1" gives true and "0" gives false.
                        wan.DHCPEnable = isTrueValue(BaseOnuTool.getValue(line, "="), "1");
                    }
                }
            }
        }
        return (V) wanList;
    }
    /**
     * Compares the parsed value (the first argument) with the expected token, ignoring case. A
     * null first argument throws NullPointerException.
     */
    private boolean isTrueValue(String ture, String value) {
        if (ture.equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }
    @Override
    public String genCmd(Object... args) {
        // The arguments are ignored, and the same command string is sent on every call.
        return "tcapi show Wan";
    }
}
