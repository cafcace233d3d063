/*
 * Registers the add-WAN command and builds its text from one Wan argument. The text carries the
 * service, net and VLAN modes and the VLAN id, then either PPPoE credentials or static address
 * fields, depending on the net mode. parse maps the standard success or failure reply to
 * Wan.ErrorNO.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * sendcmd 71 wancdbg addtestwan &lt;servicemode&gt; &lt;netmode&gt; &lt;vlanmode&gt; &lt;vlanid&gt;
 * [&lt;username&gt; &lt;password&gt; | &lt;ip&gt; &lt;mask&gt; &lt;gateway&gt; &lt;dns1&gt; &lt;dns2&gt;]
 * <p>
 * fttxcmd success / fttxcmd failed
 */
class CmdEGCreateWan implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_CREATE_WAN.ordinal();
        cmd.name = Cmd1Enum.EG_CREATE_WAN.toString();
        // 196608 is 0x30000, the value Cmd's comment gives for commands that apply to both PON
        // types.
        cmd.attribute = 196608;
        // Raised from the 17000 ms default to 30000 ms.
        cmd.waitTime = 30000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    /**
     * @return Wan.ErrorNO
     */
    @Override
    public <V> V parse(String str) throws ParseException {
        boolean ok = ZTEOnuTool.retStandardParse(str);
        // Unchecked cast: the caller must expect Wan.ErrorNO, or a ClassCastException occurs where
        // the result is used.
        return (V) (ok ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String genCmd(Object... param) {
        Wan wan = (Wan) BaseOnuTool.checkParams(1, param)[0];
        // The enums print through %s. For the WAN from ConstConfig.getTr69Wan, if the enums print
        // their names, the text is "sendcmd 71 wancdbg addtestwan TR069 DHCP TAG 46".
        String cmd = String.format("sendcmd 71 wancdbg addtestwan %s %s %s %d",
                wan.getServiceModel(), wan.getNetModel(), wan.getVlanModel(), wan.getVlanID());
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            Wan.PPPoE pppoe = wan.getPppoe();
            return String.format("%s %s %s", cmd, pppoe.getUser(), pppoe.getPassword());
        } else if (wan.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo info = wan.getNetInfo();
            return String.format("%s %s %s %s %s %s", cmd, info.getIp(), info.getMask(),
                    info.getGateway(), info.getDns1(), info.getDns2());
        }
        // Net modes other than PPPOE and STATIC, such as DHCP, send only the base part.
        return cmd;
    }
}
