/*
 * A cache of parser objects keyed by string and built on demand by the subclass's newLogic; every
 * method is synchronized, so callers on different threads share one instance per key.
 */
package com.ralvivan.support.xDSL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工厂所建的解析逻辑：每个键一个实例，reset后重建
 */
public abstract class LogicInstances {
	private final Map<String, LogicAbstract> mInstances = new HashMap<String, LogicAbstract>();

	public synchronized void reset() {
		mInstances.clear();
	}

	/** 取键的实例（没有时新建），结果写入给出的列表 */
	public synchronized LogicAbstract obtain(String key, List<Map<String, Object>> result) {
		LogicAbstract logic = mInstances.get(key);
		if (logic == null) {
			// An unknown key throws here before anything is stored, so the cache holds only keys
			// that newLogic accepted.
			logic = newLogic(key, result);
			mInstances.put(key, logic);
		}
		// This also runs for cached instances, so a reused parser always writes into the list of
		// its latest caller.
		logic.setResult(result);
		return logic;
	}

	/** @return 已建的实例，尚未建时为null */
	public synchronized LogicAbstract get(String key) {
		return mInstances.get(key);
	}

	/** 未知的键抛出IllegalArgumentException */
	protected abstract LogicAbstract newLogic(String key, List<Map<String, Object>> result);
}
