/*
 * Turns each colon line of a two-column table into a prefixed name, down and up row, using
 * keyValueOf for the split and an exact match on the trimmed name as the filter.
 */
package com.ralvivan.support.xDSL;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 表格式的回显："名称 : 下行值 上行值"，每行一项 {前缀name, 前缀down, 前缀up}。
 * 给出名称时只取这些名称的行。
 */
public class LogicTable extends LogicAbstract {
	private final String mPrefix;
	private final List<String> mLabels;

	public LogicTable(List<Map<String, Object>> result, String prefix, String... labels) {
		super(result);
		mPrefix = prefix;
		mLabels = labels.length == 0 ? null : Arrays.asList(labels);
	}

	@Override
	protected Map<String, Object> parseLine(String line) {
		String[] kv = keyValueOf(line);
		if (kv == null || (mLabels != null && !mLabels.contains(kv[0]))) {
			return null;
		}
		// The value must be exactly two tokens: "SNR (dB): 12.3 10.1" with prefix phy_ gives
		// phy_down 12.3 and phy_up 10.1, while an empty value or a third column drops the line.
		String[] values = kv[1].split("\\s+");
		if (values.length != 2) {
			return null;
		}
		return rowOf(mPrefix + "name", kv[0], mPrefix + "down", values[0], mPrefix + "up", values[1]);
	}
}
