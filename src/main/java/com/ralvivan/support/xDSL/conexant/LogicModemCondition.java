/*
 * Collapses the single-value colon lines of a status listing into one map, and tells whether the
 * stored status value is Showtime.
 */
package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * get dsl config：单值的"键 : 值"行合为一项
 */
public class LogicModemCondition extends LogicAbstract {
	private final String mStatusKey;

	public LogicModemCondition(List<Map<String, Object>> result) {
		this(result, "Line Status");
	}

	protected LogicModemCondition(List<Map<String, Object>> result, String statusKey) {
		super(result);
		mStatusKey = statusKey;
	}

	/** 各行的单值合为一项 */
	@Override
	public void parseData(List<String> lines) {
		super.parseData(lines);
		Map<String, Object> row = new HashMap<String, Object>();
		// Rows are merged in line order, so a key seen twice keeps its last value; no rows leaves
		// the list empty.
		for (Map<String, Object> m : mResult) {
			row.putAll(m);
		}
		mResult.clear();
		if (!row.isEmpty()) {
			mResult.add(row);
		}
	}

	@Override
	protected Map<String, Object> parseLine(String line) {
		String[] kv = keyValueOf(line);
		// The value must be one non-empty token: "Line Status : Showtime" is kept, "Rate : 1024
		// 512" is not.
		if (kv != null && kv[1].length() > 0 && kv[1].split("\\s+").length == 1) {
			return rowOf(kv[0], kv[1]);
		}
		return null;
	}

	/** 线路状态为Showtime（已协商好速率）时为真；没有数据时为假 */
	public boolean isModeShowingtime() {
		if (mResult == null || mResult.isEmpty()) {
			return false;
		}
		// The match ignores case, and a missing status key gives null, which counts as false.
		return "Showtime".equalsIgnoreCase((String) mResult.get(0).get(mStatusKey));
	}
}
