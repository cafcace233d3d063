/*
 * Reads the basic SIP settings into a VoIP: register binds the parser under
 * EG_GET_VOIPBASICCOMMON, genCmd gives the shell command, and parse sets one field for each
 * recognised key=value line, matched by line prefix. Keys that are absent leave their field unset,
 * and a key that repeats keeps its last value.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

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
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_VOIPBASICCOMMON.ordinal();
			c.name = Cmd1Enum.EG_GET_VOIPBASICCOMMON.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		VoIP voip = new VoIP();
		
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			if (TextUtils.isEmpty(line))
				continue;
			// Each prefix includes the "=", so "RegistrarServer=" does not match the
			// "RegistrarServerPort=" line and the two keys stay apart.
			if (line.startsWith("RegistrarServer=")) {
				voip.setVoIPBasicRegistrarServer(BaseOnuTool.getValue(line, "="));
			
			}else if (line.startsWith("RegistrarServerPort=")) {
				// Ports go through Integer.parseInt, so a non-numeric value throws
				// NumberFormatException out of parse rather than a ParseException.
				voip.setVoIPBasicRegistrarServerPort(Integer.parseInt(BaseOnuTool.getValue(line, "=","5060")));
			
			}else if (line.startsWith("SIPProxyAddr=")) {
				String IP=BaseOnuTool.getValue(line, "=");
				voip.setVoIPBasicSIPProxyAddr(IP);
			
			}else if (line.startsWith("SIPProxyPort=")) {
				String Port=BaseOnuTool.getValue(line, "=","5060");
				voip.setVoIPBasicSIPProxyPort(Integer.parseInt(Port));
			
			}else if (line.startsWith("SIPOutboundProxyAddr=")) {
				String IP=BaseOnuTool.getValue(line, "=");
				voip.setVoIPBasicSIPOutboundProxyAddr(IP);
			
			}else if (line.startsWith("SIPOutboundProxyPort=")) {
				String Port=BaseOnuTool.getValue(line, "=","5060");
				voip.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(Port));
			
			}else if (line.startsWith("SIPPrePrxServer=")) {
				
				String Port=BaseOnuTool.getValue(line, "=");
				voip.setVoIPBasicSIPPrePrxServer(Port);
			
			}else if (line.startsWith("SIPProtocol=")) {
				
				String Port=BaseOnuTool.getValue(line, "=");
				VoIPCommon.SIPProtocol protocol=VoIPCommon.SIPProtocol.SIP;
				// IMSSIP is tested before SIP because "IMSSIP" contains "SIP". A value matching
				// none of the three keeps the SIP default.
				if(Port.contains("IMSSIP")){
					protocol=VoIPCommon.SIPProtocol.IMSSIP;
					
				}else if(Port.contains("SIP")){
					protocol=VoIPCommon.SIPProtocol.SIP;
					
				}else if(Port.contains("H.248")){
					protocol=VoIPCommon.SIPProtocol.H248;
					
				}
				voip.setVoIPSIPProtocol(protocol);
			
			}
		}
		return (V) voip;
	}

	@Override
	public String genCmd(Object... args) {
		return "tcapi show VoIPBasic_Common";
	}

}
