/*
 * Builds the "ctwan add" shell command that creates a WAN connection from one Wan bean, and turns
 * the device's reply into a Wan.ErrorNO. register fills a Cmd2Impl with the EG_CREATE_WAN id and
 * name, a wait time and this instance, then hands it to the CommandManager, which calls genCmd and
 * later parse. genCmd checks the VLAN ids and maps the service model, VLAN model and current PON
 * type to option values. It then picks one of four option layouts by net model. The PON type is
 * read from the OnuState singleton each time genCmd runs, so it must already be known at that
 * point.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.newonu.state.OnuState;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.InetAddressUtils;
import com.ralvivan.support.util.Preconditions;

import java.security.InvalidParameterException;
import java.text.ParseException;

/**
 * Stateless command object; every value genCmd needs comes from its Wan argument or from OnuState.
 */
final class CmdEGCreateWan implements ICommand {
    // 创建wan的命令组合 eg:ctwan add --uplink gpon --mode route --waniptype dhcp(static) --vlan 101 --ctmulticastvlan 102 --servicemode INTERNET
    @Override
    public void register(CommandManager cmdManager) {
        // A null manager registers nothing and raises no error.
        if (null != cmdManager) {

            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_CREATE_WAN.ordinal();
            cmd.name = Cmd1Enum.EG_CREATE_WAN.toString();
            cmd.attribute = 196608;
            // 30 * 1000 gives 30000, the same wait value the delete-WAN command uses.
            cmd.waitTime = 30 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        // Exactly one parameter is expected; the first checked element must be a Wan, or the cast
        // throws ClassCastException.
        Wan mWan = (Wan) BaseOnuTool.checkParams(1, ps)[0];

        if (mWan == null) throw new RuntimeException("wan is null");

        // The net, service and VLAN models must all be set, since each one drives a switch below.
        Wan.NetModel netModel = Preconditions.checkNotNull(mWan.netModel);
        Wan.ServiceModel serviceModel = Preconditions.checkNotNull(mWan.serviceModel);
        Wan.VlanModel vlanModel = Preconditions.checkNotNull(mWan.vlanModel);
        // vid only matters for TAG; for the other VLAN models it is replaced by -1.
        int vid = mWan.vlanID;
        int multicastVlanID = mWan.multicastVlanID;
        //校验参数
        switch (vlanModel) {
            // A tagged WAN needs 1 <= vid <= 4094, so 0 or 4095 throws InvalidParameterException.
            case TAG:
                //只有tag才生效,1~4094
                if (1 > vid || 4094 < vid)
                    throw new InvalidParameterException("if vlanModel=TAG,else 1<=vid<=4094");
                break;
            case UNTAG:
            case TRANSPARENT:
                vid = -1;
                break;
        }
        // The multicast VLAN may be -1 through 4095 and is sent as its decimal text, so 102
        // becomes "102".
        if (-1 > multicastVlanID || 4095 < multicastVlanID)
            throw new InvalidParameterException("multicastVlanID must is -1<=multicastVlanID<=4095");

        String vlanMulticast = String.valueOf(multicastVlanID);
        String servicemodeConverter = "";
        // The option text equals the enum constant's name, and any constant not listed here
        // throws.
        switch (serviceModel) {
            case VOIP:
                servicemodeConverter = "VOIP";
                break;
            case INTERNET:
                servicemodeConverter = "INTERNET";
                break;
            case TR069:
                servicemodeConverter = "TR069";
                break;
            case OTHER:
                servicemodeConverter = "OTHER";
                break;
            default:
                throw new IllegalStateException("impossible");
        }

        String vid_converter = "";
        // The VLAN option is the tag number for TAG and the literal "-1" for UNTAG and
        // TRANSPARENT.
        switch (vlanModel) {
            case TAG:
                vid_converter = String.valueOf(vid);
                break;
            case UNTAG:
            case TRANSPARENT:
                vid_converter = "-1";
                break;
            default:
                throw new IllegalStateException("impossible");
        }

        String uplink = "";
        // Only EPON and GPON map to an uplink word; any other PON type stops generation with
        // IllegalStateException.
        switch (OnuState.getInstance().getPonType()) {
            case EPON:
                uplink = "epon";
                break;
            case GPON:
                uplink = "gpon";
                break;
            default:
                throw new IllegalStateException("can't check pon type");
        }

        String cmd;
        // Bridge mode sends no --waniptype, while PPPoE, static and DHCP all use route mode with
        // their own WAN IP type. Example: BRIDGE, UNTAG, multicast -1, VOIP on EPON gives "ctwan
        // add --uplink epon --mode bridge --vlan -1 --ctmulticastvlan -1 --servicemode VOIP".
        switch (netModel) {
            case BRIDGE:
                cmd = String.format("ctwan add --uplink %s --mode %s --vlan %s --ctmulticastvlan %s --servicemode %s",
                        uplink,
                        "bridge",
                        vid_converter,
                        vlanMulticast,
                        servicemodeConverter);
                return cmd;
            case PPPOE:
                // A missing PPPoE block is replaced by one with user "user" and password
                // "password", and that block is stored back into the caller's Wan.
                if (null == mWan.pppoe) {
                    Wan.PPPoE pppoe = new Wan.PPPoE();
                    pppoe.setUser("user");
                    pppoe.setPassword("password");
                    mWan.pppoe = pppoe;
                }
                Wan.PPPoE pppoE = Preconditions.checkNotNull(mWan.pppoe);
                String username = pppoE.user;
                String password = pppoE.password;
                // An empty user name or password throws before any command is built.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                    throw new InvalidParameterException("pppoe wan need user and password not null");
                // Only the user name and password pass through shellArg; every other value is
                // formatted as it is.
                cmd = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --username %s --password %s --servicemode %s",
                        uplink,
                        "route",
                        "pppoe",
                        vid_converter,
                        vlanMulticast,
                        shellArg(username),
                        shellArg(password),
                        servicemodeConverter);
                return cmd;
            case STATIC:
                Wan.NetInfo netInfo = Preconditions.checkNotNull(mWan.netInfo);
                String ip = netInfo.ip;
                String mask = netInfo.mask;
                String gateaway = netInfo.gateway;
                String dns1 = netInfo.dns1;
                String dns2 = netInfo.dns2;
                // The address, mask, gateway and first DNS must all be IPv4 text; the leading
                // false only opens the OR chain and does not change the result.
                if (false
                        || !InetAddressUtils.isIPv4Address(ip)
                        || !InetAddressUtils.isIPv4Address(mask)
                        || !InetAddressUtils.isIPv4Address(gateaway)
                        || !InetAddressUtils.isIPv4Address(dns1)
                        )
                    throw new InvalidParameterException("ip config is invalided");
                // The second DNS is optional: when it is missing or not IPv4, the --secondarydns
                // option is left out and no error is raised.
                if (InetAddressUtils.isIPv4Address(dns2))
                    cmd = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --secondarydns %s --servicemode %s",
                            uplink,
                            "route",
                            "static",
                            vid_converter,
                            vlanMulticast,
                            ip,
                            mask, gateaway, dns1, dns2, servicemodeConverter);
                else
                    cmd = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --servicemode %s",
                            uplink,
                            "route",
                            "static",
                            vid_converter,
                            vlanMulticast,
                            ip,
                            mask, gateaway, dns1, servicemodeConverter);
                return cmd;
            case DHCP:
                cmd = String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --servicemode %s",
                        uplink,
                        "route",
                        "dhcp",
                        vid_converter,
                        vlanMulticast,
                        servicemodeConverter);
                return cmd;
        }

        // Reached only when netModel is a constant that none of the four cases covers.
        throw new IllegalStateException("impossible");

    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        // The device output is judged by BroadcomTool.retStandardParse; true maps to SUCCESS and
        // false to FAIL.
        boolean trueOrFalse = (Boolean) BroadcomTool.retStandardParse(ret);
        return (V) (trueOrFalse ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    /**
     * Plain values go as they are; any other is quoted as one shell word, so ab'c becomes
     * 'ab'\''c'.
     */
    private static String shellArg(String value) {
        // Values made only of word characters and @%+=:,./- pass through unchanged, so "user01"
        // stays as it is, while "my pass" becomes 'my pass'.
        return value.matches("[\\w@%+=:,./-]+") ? value : "'" + value.replace("'", "'\\''") + "'";
    }
}
