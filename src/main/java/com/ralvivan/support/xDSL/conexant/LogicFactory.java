/*
 * Conexant counterpart of the Broadcom factory: modem command strings key a shared LogicInstances
 * cache, so each command keeps one parser whose target list follows the latest createLogic call.
 */
package com.ralvivan.support.xDSL.conexant;

import com.ralvivan.support.xDSL.LogicAbstract;
import com.ralvivan.support.xDSL.LogicInstances;
import com.ralvivan.support.xDSL.LogicTable;

import java.util.List;
import java.util.Map;

/**
 * 按Modem命令取其解析逻辑；每条命令一个实例，reset后重建
 */
public class LogicFactory {
	public enum idInstance {
		/**
		 * getSubInstance uses this command as the cache key and returns null until createLogic has
		 * been called for it since the last reset.
		 */
		idDslConfig("get dsl config");

		final String cmd;

		idInstance(String cmd) {
			this.cmd = cmd;
		}
	}

	private static final LogicInstances mInstances = new LogicInstances() {
		@Override
		protected LogicAbstract newLogic(String cmd, List<Map<String, Object>> result) {
			switch (cmd) {
			case "get dsl config":
				return new LogicModemCondition(result);
			case "get dsl params":
				return new LogicPhyInfo(result);
			case "get dsl stats cntrs":
				// With no labels, every "name : down up" line of the counters becomes an err_ row.
				return new LogicTable(result, "err_");
			case "get dsl route":
				return new LogicChannelbit(result);
			case "get atm vc intf":
				return new LogicPvc(result);
			default:
				throw new IllegalArgumentException("No logic for " + cmd);
			}
		}
	};

	public static void reset() {
		mInstances.reset();
	}

	/**
	 * @param cmd    Modem命令
	 * @param result 解析结果写入的列表
	 */
	public static LogicAbstract createLogic(String cmd, List<Map<String, Object>> result) {
		return mInstances.obtain(cmd, result);
	}

	/** @return 已建的实例，尚未建时为null */
	public static LogicAbstract getSubInstance(idInstance id) {
		return mInstances.get(id.cmd);
	}
}
