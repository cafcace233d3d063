/*
 * Keeps lines of exactly three tokens whose last two are digits; "atm0 8 35" gives name atm0, VPI
 * 8, VCI 35.
 */
package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicAbstract;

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
	protected Map<String, Object> parseLine(String line) {
		String[] v = line.trim().split("\\s+");
		if (v.length == 3 && v[1].matches("\\d+") && v[2].matches("\\d+")) {
			return rowOf("name", v[0], "VPI", v[1], "VCI", v[2]);
		}
		return null;
	}
}
