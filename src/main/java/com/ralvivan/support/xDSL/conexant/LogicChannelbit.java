/*
 * Keeps only lines of exactly two all-digit tokens, so headers, signs and decimals are dropped;
 * "12 5" gives tone 12, bits 5.
 */
package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicAbstract;

import java.util.List;
import java.util.Map;

/**
 * 比特分配："子载波号 比特数"每行一项 {tone, bits}；没有数据时为空
 */
public class LogicChannelbit extends LogicAbstract {
	public LogicChannelbit(List<Map<String, Object>> result) {
		super(result);
	}

	@Override
	protected Map<String, Object> parseLine(String line) {
		String[] v = line.trim().split("\\s+");
		if (v.length == 2 && v[0].matches("\\d+") && v[1].matches("\\d+")) {
			return rowOf("tone", v[0], "bits", v[1]);
		}
		return null;
	}
}
