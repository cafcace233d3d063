package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * get atm vc intf："接口名 VPI VCI"每行一项 {name, VPI, VCI}
 */
public class LogicPvc extends LogicAbstract {
	public LogicPvc(List<Map<String, Object>> result) {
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
			if (v.length == 3 && v[1].matches("\\d+") && v[2].matches("\\d+")) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("name", v[0]);
				row.put("VPI", v[1]);
				row.put("VCI", v[2]);
				mResult.add(row);
			}
		}
	}
}
