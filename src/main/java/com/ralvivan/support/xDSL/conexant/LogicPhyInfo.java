/*
 * Physical-parameter table parser that, when given no lines, keeps the rows already in its list
 * and sets their down and up values to "0" instead of clearing them.
 */
package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicTable;

import java.util.List;
import java.util.Map;

/**
 * get dsl params：每行一项 {phy_name, phy_down, phy_up}
 */
public class LogicPhyInfo extends LogicTable {
	public LogicPhyInfo(List<Map<String, Object>> result) {
		super(result, "phy_");
	}

	/** 没有数据（不在showtime）时，已有各项的值置零 */
	@Override
	public void parseData(List<String> lines) {
		if (lines != null) {
			super.parseData(lines);
			return;
		}
		for (Map<String, Object> row : mResult) {
			row.put("phy_down", "0");
			row.put("phy_up", "0");
		}
	}
}
