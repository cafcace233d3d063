package com.ralvivan.support.xDSL.broadcom;

import com.ralvivan.support.xDSL.LogicAbstract;

import java.util.HashMap;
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
	public void parseData(List<String> lines) {
		mResult.clear();
		if (lines == null) {
			return;
		}
		for (String line : lines) {
			String[] v = line.trim().split("\\s+");
			Matcher vcc = VCC.matcher(v[0]);
			if (!vcc.matches()) {
				continue;
			}
			for (String s : v) {
				Matcher atm = INTERFACE.matcher(s);
				if (atm.matches()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("name", "PVC-" + (Integer.parseInt(atm.group(1)) + 1));
					row.put("VPI", vcc.group(1));
					row.put("VCI", vcc.group(2));
					mResult.add(row);
					break;
				}
			}
		}
	}
}
