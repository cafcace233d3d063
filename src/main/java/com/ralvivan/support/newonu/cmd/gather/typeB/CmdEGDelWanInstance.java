/*
 * Builds the "ctwan delete" command that removes one WAN by its interface name, and maps the
 * device reply to Wan.ErrorNO. register stores the EG_DEL_WAN id and name, a 30000 wait and this
 * instance in a Cmd2Impl. genCmd takes exactly one Wan and throws IllegalStateException when it is
 * null. parse uses the same success test as WAN creation.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

class CmdEGDelWanInstance implements ICommand {
    private static final String TAG = CmdEGDelWanInstance.class.getSimpleName();

    @Override
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_DEL_WAN.ordinal();
            cmd.name = Cmd1Enum.EG_DEL_WAN.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 30 * 1000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... ps) {
        Wan mWan = (Wan) BaseOnuTool.checkParams(1, ps)[0];
        if (null == mWan)
            throw new IllegalStateException();
        // The WAN is addressed only by getInterfaceName(), so a Wan whose interface name is X
        // yields "ctwan delete X".
        return String.format("ctwan delete %s", mWan.getInterfaceName());
    }

    @Override
    public <V> V parse(String ret) throws ParseException {
        boolean trueOrFalse = (Boolean) BroadcomTool.retStandardParse(ret);
        // A true result from BroadcomTool.retStandardParse gives SUCCESS, and anything else gives
        // FAIL.
        return (V) (trueOrFalse ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);


    }
}
