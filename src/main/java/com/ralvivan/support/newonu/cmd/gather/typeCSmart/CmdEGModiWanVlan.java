/*
 * Changes the VLAN mode of one WAN connection through "prolinecmd wanchange" and always passes its
 * multicast VLAN too. genCmd takes the mode name from Wan.VlanModel: only TAG adds a "vlan"
 * argument with the VLAN id, while TRANSPARENT and UNTAG use the shorter form. parse maps the
 * retEmptyParse result to Wan.ErrorNO.SUCCESS or FAIL.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

/*
  prolinecmd wanchange ifindex br_dev0_4_5_1_d vlanmode TAG vlan 123 multicastvlan -1
  返回字符串是空的 说明修改成功
 */
class CmdEGModiWanVlan implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_MODI_WAN_VLAN.ordinal();
        cmd.name = Cmd1Enum.EG_MODI_WAN_VLAN.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... objects) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, objects)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        Wan.VlanModel vlanModel = wan.getVlanModel();
        String ifindex = wan.getIndex();
        // UNTAG is the starting text, so any enum constant not listed in the switch is sent as
        // UNTAG.
        String vlanModel_s = Wan.VlanModel.UNTAG.toString();
        int multicastVlanID = wan.getMulticastVlanID();
        switch (vlanModel) {
            case TRANSPARENT:
                vlanModel_s = Wan.VlanModel.TRANSPARENT.toString();
                break;
            case UNTAG:
                vlanModel_s = Wan.VlanModel.UNTAG.toString();
                break;
            case TAG:
                int vlanID = wan.getVlanID();
                vlanModel_s = Wan.VlanModel.TAG.toString();
                // The TAG case returns here with its own format; Locale.ENGLISH keeps %d in ASCII
                // digits, so vlan 123 with multicast -1 gives "vlan 123 multicastvlan -1".
                return String.format(Locale.ENGLISH, "prolinecmd wanchange ifindex %s vlanmode %s vlan %d multicastvlan %d", ifindex, vlanModel_s, vlanID, multicastVlanID);
        }
        // TRANSPARENT and UNTAG reach this line after break and send no vlan id, only the mode and
        // multicast VLAN.
        return String.format("prolinecmd wanchange ifindex %s vlanmode %s multicastvlan %d", ifindex, vlanModel_s, multicastVlanID);
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        if ((Boolean) HisenseTool.retEmptyParse(result)) return (V) Wan.ErrorNO.SUCCESS;
        return (V) Wan.ErrorNO.FAIL;
    }
}
