/*
 * Reads the EPON MAC by reusing CmdGGetSN, whose parse is inherited unchanged. Only the
 * registration and the command text differ from the parent.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

/**
 * 读 EPON MAC(CmdESetMac 写入的 32 号标签). 回复与读 SN 相同, 解析也相同
 */
class CmdEGetMac extends CmdGGetSN {
    @Override
    public void register(CommandManager registerer) {
        // Overrides the parent's registration so this object is registered under E_GET_MAC with
        // attribute 0x20000.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.E_GET_MAC.ordinal();
        cmd.name = Cmd1Enum.E_GET_MAC.toString();
        cmd.attribute = 0x20000;
        cmd.command = this;
        registerer.register(cmd);
    }

    @Override
    public String genCmd(Object... args) {
        // Arguments are ignored.
        return "setmac 2 32";
    }
}
