/*
 * Changes the PPPoE user name and password of one WAN connection through "prolinecmd wanchange",
 * addressing it by the WAN index. genCmd takes one Wan argument; parse casts the retEmptyParse
 * result to Boolean and maps true to Wan.ErrorNO.SUCCESS and false to FAIL.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/*
  prolinecmd wanchange ifindex br_dev0_4_5_1_d username test password ******
  返回字符串是空的 说明修改成功
 */
class CmdEGModiWanPPPoE implements ICommand {
    @Override
    public void register(CommandManager commandManager) {
        if (commandManager == null) return;
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_MODI_WAN_PPPOE.ordinal();
        cmd.name = Cmd1Enum.EG_MODI_WAN_PPPOE.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;
        commandManager.register(cmd);
    }

    @Override
    public String genCmd(Object... objects) {
        // The single Wan is taken from the checkParams result, and a null one is rejected with
        // IllegalStateException before any field is read.
        Wan wan = (Wan) BaseOnuTool.checkParams(1, objects)[0];
        if (wan == null) throw new IllegalStateException();
        return String.format("prolinecmd wanchange ifindex %s username %s password %s", wan.getIndex(), shellQuote(wan.getPppoe().getUser()), shellQuote(wan.getPppoe().getPassword()));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it as literal text; ab'c becomes 'ab'\''c'. A null value becomes the text 'null' through
     * String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        if ((Boolean) HisenseTool.retEmptyParse(result)) return (V) Wan.ErrorNO.SUCCESS;
        return (V) Wan.ErrorNO.FAIL;
    }
}
