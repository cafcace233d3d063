package com.ralvivan.support.xDSL;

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
	 * 先清空结果列表再填入解析所得
	 * 
	 * @param lines 回显的各行；null表示没有数据
	 */
	public abstract void parseData(List<String> lines);

	/**
	 * @return "键 : 值"行的 {键, 值}，都已去掉首尾空白；没有冒号时为null
	 */
	protected static String[] keyValueOf(String line) {
		int i = line.indexOf(':');
		if (i <= 0) {
			return null;
		}
		return new String[] { line.substring(0, i).trim(), line.substring(i + 1).trim() };
	}
}
