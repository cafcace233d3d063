/*
 * Collects every WAN connection reported by "prolinecmd waninfo display" into a list of Wan beans.
 * parse() reads the reply line by line as a small state machine: each WanMode line opens a new
 * Wan, and later lines fill it in until the next WanMode line. The isBridge flag set on that line
 * decides whether the following WanIPType line may change the net model. Lines are matched by
 * substring, so the order of the else-if checks decides which key claims a line. register() files
 * the command under EG_GET_WAN_INFO.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.NetModel;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.Wan.VlanModel;
import com.ralvivan.support.openapi.onu.bean.Wan.WanState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class CmdEGGetWanInfo implements ICommand {

	@Override
	public void register(CommandManager cmdMgr) {
		if (cmdMgr != null) {
			Cmd command = new Cmd2Impl();
			command.id = Cmd1Enum.EG_GET_WAN_INFO.ordinal();
			command.name = Cmd1Enum.EG_GET_WAN_INFO.toString();
			command.attribute = 0x30000;
			command.waitTime = 17000;
			command.command = this;
			cmdMgr.register(command);
		}
	}

	@Override
	public synchronized <V> V parse(String result) throws ParseException {
		// If no WanMode line appears, the list comes back empty, because the null checks make
		// every field line a no-op.
		List<Wan> wanList = new ArrayList<Wan>();
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);

		String[] resultContent = result.split("\r\n");
		Wan wan = null;
		// Here 0 means bridge and 1 means route. The flag persists across lines and is rewritten
		// only by a WanMode value that contains Bridge or Route, so any other mode inherits the
		// previous connection's setting.
		int isBridge = 0;
		for (String value : resultContent) {
			if (TextUtils.isEmpty(value))
				continue;
			if (value.contains("WanMode")) {
				wan = new Wan();
				wanList.add(wan);
				String content = BaseOnuTool.getValue(value, "=");
				// A bridge WAN gets its net model here, while a routed one gets it later from its
				// WanIPType line.
				if (content.contains("Bridge")) {// 桥接模式
					wan.setNetModel(NetModel.BRIDGE);
					isBridge = 0;
				} else if (content.contains("Route")) {
					isBridge = 1;
				}
			} else if (value.contains("Username")) {
				if (wan != null)
					wan.pppoe.setUser(BaseOnuTool.getValue(value, "="));

			} else if (value.contains("GUIInterfaceName")) {
				if (wan != null) {
					String content = BaseOnuTool.getValue(value, "=");
					// The 4096 and 4097 markers are cut from the name before it is stored, so
					// "2_INTERNET_R_VID_4096" becomes "2_INTERNET_R_VID_", and
					// HisenseTool.getDigit of the cut name supplies the index.
					content = content.replace("4097", "").replace("4096", "");
					String content2 = HisenseTool.getDigit(content);
					wan.setName(content);
					wan.setInterfaceName(content);
					wan.setIndex(content2);
					// INTERNET is tested first, so a name containing two service words takes the
					// earlier one in this order.
					if (content.contains("INTERNET")) {
						wan.setServiceModel(ServiceModel.INTERNET);
					} else if (content.contains("TR069")) {
						wan.setServiceModel(ServiceModel.TR069);
					} else if (content.contains("VOICE")) {
						wan.setServiceModel(ServiceModel.VOIP);
					} else if (content.contains("OTHER")) {
						wan.setServiceModel(ServiceModel.OTHER);
					} else if (content.contains("IPTV")) {
						wan.setServiceModel(ServiceModel.IPTV);
					}
				}

			} else if (value.contains("WanIPType")) {
				// For a bridge WAN the content is forced empty, so no branch below matches and
				// BRIDGE is kept. For example, WanMode=Route followed by WanIPType=pppoe gives
				// PPPOE.
				String content = isBridge != 0 ? BaseOnuTool.getValue(value, "=") : "";
				if (content.contains("pppoe")) {
					wan.setNetModel(NetModel.PPPOE);
				} else if (content.contains("dhcp")) {
					wan.setNetModel(NetModel.DHCP);
				} else if (content.contains("static")) {
					wan.setNetModel(NetModel.STATIC);
				}
			} else if (value.contains("VLANID")) {
				String content = HisenseTool.getDigit(value);
				// An empty value or 4096 means untagged, and the id is still stored as 4096 so the
				// marker is kept.
				if (TextUtils.isEmpty(content) || content.contains("4096")) {// 不带Vlan
																				// id
					if (wan != null) {
						wan.setVlanModel(VlanModel.UNTAG);
						wan.setVlanID(4096);
					}
				} else if (content.contains("4097")) {// 透传
					if (wan != null) {
						wan.setVlanModel(VlanModel.TRANSPARENT);
						wan.setVlanID(4097);
					}

				} else if (wan != null) {
					if (!TextUtils.isEmpty(content)) {
						wan.setVlanModel(VlanModel.TAG);
						wan.setVlanID(Integer.parseInt(content));
					}
				}
			} else if (value.contains("MulticastVID")) {
				String content = HisenseTool.getDigit(value);
				if (wan != null) {
					if (!TextUtils.isEmpty(content))
						wan.setMulticastVlanID(Integer.parseInt(content));
				}

			} else if (value.contains("Password")) {
				if (wan != null)
					wan.pppoe.setPassword(BaseOnuTool.getValue(value, "="));

			} else if (value.contains("IP")) {
				if (wan != null)
					wan.netInfo.setIp((BaseOnuTool.getValue(value, "=")));

			} else if (value.contains("NetMask")) {
				if (wan != null)
					wan.netInfo.setMask((BaseOnuTool.getValue(value, "=")));

			} else if (value.contains("GateWay")) {
				if (wan != null)
					wan.netInfo.setGateway((BaseOnuTool.getValue(value, "=")));

			} else if (value.contains("SecDNS")) {
				if (wan != null)
					wan.netInfo.setDns2((BaseOnuTool.getValue(value, "=")));

			} else if (value.contains("DNS")) {
				if (wan != null)
					wan.netInfo.setDns1((BaseOnuTool.getValue(value, "=")));

			} else if (value.contains("ConnectionError")) {
				String tmpValue = BaseOnuTool.getValue(value,"=");
				if (wan != null) {
					// "Not Connected" must be tested before "Connected", which it contains, while
					// "Connecting" does not contain "Connected". Any other text counts as
					// disconnected.
					if(tmpValue.contains("Connecting")){
						wan.setWanState(WanState.Connecting);
					}else if (tmpValue.contains("Not Connected")) {
						wan.setWanState(WanState.DisConnected);
					} else if (tmpValue.contains("Connected")) {
						wan.setWanState(WanState.Connected);
					}else{
						wan.setWanState(WanState.DisConnected);
					}
				}
			} else if (value.contains("LAN=")) {
				// The bind flag is true only for "Yes", in any case.
				boolean content = "Yes".equalsIgnoreCase(BaseOnuTool.getValue(value, "="));
				if (wan != null)
					wan.bind = content;
			}
		}

		return (V) wanList;
	}

	@Override
	public String genCmd(Object... argArr) {
		return "prolinecmd waninfo display";
	}

}
