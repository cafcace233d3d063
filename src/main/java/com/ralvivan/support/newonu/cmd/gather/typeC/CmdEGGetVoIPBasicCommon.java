/*
 * Turns the key=value listing from tcapi show VoIPBasic_Common into a VoIP bean holding registrar,
 * proxy, outbound proxy and protocol settings. register binds the command under
 * EG_GET_VOIPBASICCOMMON. parse splits the reply on CRLF, skips blank lines and sends each line,
 * by its key prefix, to one setter. Keys may arrive in any order, and a repeated key overwrites
 * the earlier value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class CmdEGGetVoIPBasicCommon implements ICommand {
    @Override
    public void register(CommandManager cmdManager) {
        if (null == cmdManager) {
            return;
        }
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.EG_GET_VOIPBASICCOMMON.ordinal();
        cmd.name = Cmd1Enum.EG_GET_VOIPBASICCOMMON.toString();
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
            // Each prefix includes the '=', which keeps RegistrarServer= from matching a
            // RegistrarServerPort= line. The same holds for each Addr/Port pair below.
            if (str.startsWith("RegistrarServer=")) {
                voip.setVoIPBasicRegistrarServer(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("RegistrarServerPort=")) {
                // The "5060" argument is the fallback given to getValue. If the extracted text is
                // not numeric, Integer.parseInt throws NumberFormatException, which propagates out
                // of parse rather than arriving as a ParseException.
                voip.setVoIPBasicRegistrarServerPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "5060")));
            } else if (str.startsWith("SIPProxyAddr=")) {
                voip.setVoIPBasicSIPProxyAddr(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPProxyPort=")) {
                voip.setVoIPBasicSIPProxyPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "5060")));
            } else if (str.startsWith("SIPOutboundProxyAddr=")) {
                voip.setVoIPBasicSIPOutboundProxyAddr(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPOutboundProxyPort=")) {
                voip.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(BaseOnuTool.getValue(str, "=", "5060")));
            } else if (str.startsWith("SIPPrePrxServer=")) {
                voip.setVoIPBasicSIPPrePrxServer(BaseOnuTool.getValue(str, "="));
            } else if (str.startsWith("SIPProtocol=")) {
                String value = BaseOnuTool.getValue(str, "=");
                VoIPCommon.SIPProtocol sipProtocol = VoIPCommon.SIPProtocol.SIP;
                // IMSSIP must be tested before SIP because "IMSSIP" also contains "SIP"; with the
                // order swapped, an IMSSIP value would map to SIP. A value matching none of the
                // three keeps the SIP default.
                if (value.contains("IMSSIP")) {
                    sipProtocol = VoIPCommon.SIPProtocol.IMSSIP;
                } else if (value.contains("SIP")) {
                    sipProtocol = VoIPCommon.SIPProtocol.SIP;
                } else if (value.contains("H.248")) {
                    sipProtocol = VoIPCommon.SIPProtocol.H248;
                }
                voip.setVoIPSIPProtocol(sipProtocol);
            }
        }

        return (V) voip;
    }

    @Override
    public String genCmd(Object... args) {
        return "tcapi show VoIPBasic_Common";
    }
}
