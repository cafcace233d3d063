/*
 * Base for the parsers of modem command output: parseData fills the result list with one map per
 * line that a subclass's parseLine accepts, and rowOf and keyValueOf build those rows.
 */
package com.ralvivan.support.xDSL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析逻辑：把Modem一条命令的回显解析进结果列表，每项为一个Map，值均为String（服务再转为Bundle）。
 */
public abstract class LogicAbstract {
	protected List<Map<String, Object>> mResult;

	protected LogicAbstract(List<Map<String, Object>> result) {
		mResult = result;
	}

	/** 工厂再次取用同一逻辑时，结果写入调用者给的列表 */
	public void setResult(List<Map<String, Object>> result) {
		mResult = result;
	}

	/**
	 * 先清空结果列表，再把每行解析所得的项填入
	 * 
	 * @param lines 回显的各行；null表示没有数据
	 */
	public void parseData(List<String> lines) {
		// The list is cleared first, so a null input leaves it empty rather than holding the
		// previous reading.
		mResult.clear();
		if (lines == null) {
			return;
		}
		for (String line : lines) {
			Map<String, Object> row = parseLine(line);
			if (row != null) {
				mResult.add(row);
			}
		}
	}

	/** @return 一行所得的项；不是数据行时为null */
	protected abstract Map<String, Object> parseLine(String line);

	/** @return 由键、值依次给出的项 */
	protected static Map<String, Object> rowOf(String... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Arguments pair up as key then value; an odd count throws
			// ArrayIndexOutOfBoundsException on the last key.
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * @return "键 : 值"行的 {键, 值}，都已去掉首尾空白；没有冒号时为null
	 */
	protected static String[] keyValueOf(String line) {
		// Only the first colon splits, so "Time: 12:30" gives {"Time", "12:30"}; an i of 0 (empty
		// key) or -1 (no colon) gives null.
		int i = line.indexOf(':');
		if (i <= 0) {
			return null;
		}
		return new String[] { line.substring(0, i).trim(), line.substring(i + 1).trim() };
	}
}
