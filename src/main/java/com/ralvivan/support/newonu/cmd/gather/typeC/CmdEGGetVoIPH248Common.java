/*
 * Reads tcapi show VoIPH248_Common and fills a VoIP bean with the H.248 device ID, gateway and
 * controller addresses and ports, and ephemeral termination settings. register ties this parser to
 * EG_GET_VOIPH248_COMMON. parse checks each non-blank CRLF line against key prefixes, so unknown
 * keys are ignored and a repeated key replaces the earlier value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class CmdEGGetVoIPH248Common implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIPH248_COMMON.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIPH248_COMMON.toString();
        cmd.attribute = 196608;
        cmd.waitTime = 17 * 1000;
        cmd.command = this;

        cmdManager.register(cmd);
    }

    @Override
    public <V> V parse(String in) throws ParseException {
        VoIP voip = new VoIP();
        if (TextUtils.isEmpty(in)) {
            throw new ParseException("命令没有返回", 0);
        }

        final String retStrings[] = in.split("\r\n");
        for (String str : retStrings) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            // Keeping the '=' inside each prefix separates MediaGatewayControler= from
            // MediaGatewayControlerPort=. Because startsWith anchors at the line start,
            // SBMediaGatewayControler= lines never fall into the non-SB branches.
            if (str.startsWith("DeviceID=")) {
                voip.setVoIPH248DeviceID(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("MediaGatewayPort=")) {
                // Port lines pass "2944" as getValue's fallback. Non-numeric text still makes
                // Integer.parseInt throw NumberFormatException out of parse.
                voip.setVoIPH248MGPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "2944")));
            } else if (str.startsWith("MediaGatewayControler=")) {
                voip.setVoIPH248MGControler(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("MediaGatewayControlerPort=")) {
                voip.setVoIPH248MGControlerPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "2944")));
            } else if (str.startsWith("SBMediaGatewayControler=")) {
                voip.setVoIPH248SBMGControler(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SBMediaGatewayControlerPort=")) {
                voip.setVoIPH248SBMGControlerPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "2944")));
            } else if (str.startsWith("EphemeralTermIDUniform=")) {
                // Uniform is true only for a value of exactly 1; values such as 0, Yes or an empty
                // value give false.
                voip.setVoIPH248EphemeralTermIDUniform("1".equalsIgnoreCase(BaseOnuTool.getValue(str, "=")));
            } else if (str.startsWith("EphemeralTermIDNum=")) {
                // The empty fallback lets a missing count skip the setter, which leaves the bean's
                // own value in place instead of making parseInt fail.
                String termIdNum = BaseOnuTool.getValue(str, "=", "");
                if (!TextUtils.isEmpty(termIdNum))
                    voip.setVoIPH248EphemeralTermIDNum(Integer.parseInt(termIdNum));
            }
        }

        return (V) voip;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show VoIPH248_Common";
    }
}
