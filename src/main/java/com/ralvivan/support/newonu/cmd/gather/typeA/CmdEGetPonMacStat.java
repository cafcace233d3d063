/*
 * Reads EPON port traffic statistics. parse is inherited from CmdGGetGemStatInfo unchanged, and
 * only the registration and the command differ.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;

/**
 * EPON 口收发统计. 回复与 GPON 的 GEM 统计同为 "key=value" 行, 解析也相同
 */
class CmdEGetPonMacStat extends CmdGGetGemStatInfo {
    @Override
    public void register(CommandManager registerer) {
        // Replaces the parent's registration so this object is entered under E_GET_PON_MAC_STAT
        // with attribute 0x20000.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.E_GET_PON_MAC_STAT.ordinal();
        cmd.name = Cmd1Enum.E_GET_PON_MAC_STAT.toString();
        cmd.attribute = 0x20000;
        cmd.command = this;
        registerer.register(cmd);
    }

    @Override
    public String genCmd(Object... args) {
        // Arguments are ignored.
        return "sendcmd 71 pondbg getponmacstat";
    }
}
