/*
 * Writes the X_CT-COM_UserInfo.SnName parameter with "mdm setpv", using the same single-quote
 * wrapping and "[ 0]" success check as the password setter.
 */
package com.ralvivan.support.newonu.cmd.gather.typeBBosa;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

class CmdGSetGPONSN implements ICommand {
    public void register(CommandManager cmdManager) {
        if (null != cmdManager) {
            Cmd cmd = new Cmd2Impl();

            cmd.id = Cmd1Enum.G_SET_GPON_SN.ordinal();
            cmd.name = Cmd1Enum.G_SET_GPON_SN.toString();
            cmd.attribute = 65536;
            cmd.waitTime = 17000;
            cmd.command = this;
            cmdManager.register(cmd);
        }
    }

    @Override
    public String genCmd(Object... params) {
        // Unlike the password setter, an empty value is not replaced. An empty SN is sent as ''
        // and a null one as 'null', because String.valueOf turns null into that text.
        String gponSn = (String) BaseOnuTool.checkParams(1, params)[0];

        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName %s", shellQuote(gponSn));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public <V> V parse(String rawRetString) throws ParseException {
        if (TextUtils.isEmpty(rawRetString))
            throw new ParseException("命令没有返回", 0);
        // The first line containing "[ 0]" returns retSuccess, otherwise the result is retFail. An
        // empty reply throws before the loop is reached.
        for (String lineString : rawRetString.split("\r\n"))
            if (!TextUtils.isEmpty(lineString) && lineString.contains("[ 0]"))
                return (V) BroadcomTool.retSuccess();
        return (V) BroadcomTool.retFail();
    }

}
