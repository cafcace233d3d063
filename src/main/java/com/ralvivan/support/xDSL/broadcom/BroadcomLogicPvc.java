/*
 * Parses wan show lines whose first token is three dot-separated numbers into PVC rows, taking VPI
 * and VCI from that token and the name from an atm interface token.
 */
package com.ralvivan.support.xDSL.broadcom;

import com.ralvivan.support.xDSL.LogicAbstract;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * wan show：每个服务一项 {name, VPI, VCI}；接口atmN的名称为"PVC-(N+1)"
 */
public class BroadcomLogicPvc extends LogicAbstract {
	private static final Pattern VCC = Pattern.compile("\\d+\\.(\\d+)\\.(\\d+)");
	private static final Pattern INTERFACE = Pattern.compile("atm(\\d+)");

	public BroadcomLogicPvc(List<Map<String, Object>> result) {
		super(result);
	}

	@Override
	protected Map<String, Object> parseLine(String line) {
		String[] v = line.trim().split("\\s+");
		Matcher vcc = VCC.matcher(v[0]);
		if (vcc.matches()) {
			for (String s : v) {
				Matcher atm = INTERFACE.matcher(s);
				if (atm.matches()) {
					// The first atmN token wins; "0.8.35 ... atm0" gives name PVC-1, VPI 8, VCI
					// 35.
					return rowOf("name", "PVC-" + (Integer.parseInt(atm.group(1)) + 1), "VPI", vcc.group(1), "VCI", vcc.group(2));
				}
			}
		}
		return null;
	}
}
