/*
 * Maps Broadcom command strings and named keys to parsers through one shared LogicInstances cache;
 * createLogic builds or reuses and retargets, getSubInstance only looks up, and reset empties the
 * cache.
 */
package com.ralvivan.support.xDSL.broadcom;

import com.ralvivan.support.xDSL.LogicAbstract;
import com.ralvivan.support.xDSL.LogicInstances;
import com.ralvivan.support.xDSL.LogicTable;

import java.util.List;
import java.util.Map;

/**
 * 按键取解析逻辑；每个键一个实例，reset后重建。
 * "adsl info --stats"的同一回显由状态、物理参数、错误统计三个逻辑分别解析。
 */
public class BroadcomLogicFactory {
	public enum idInstance {
		/**
		 * getSubInstance looks this key up, so it finds the condition parser only after
		 * createLogic has been called with the same key since the last reset.
		 */
		idDslConfig("BROADCOM_COMM_DSL_MODEM_CONDITION");

		final String key;

		idInstance(String key) {
			this.key = key;
		}
	}

	private static final LogicInstances mInstances = new LogicInstances() {
		@Override
		protected LogicAbstract newLogic(String key, List<Map<String, Object>> result) {
			switch (key) {
			case "BROADCOM_COMM_DSL_MODEM_CONDITION":
				return new BroadcomLogicModeCondition(result);
			case "adsl info --stats":
				// Only lines whose trimmed name equals one of these labels become rows, each with
				// phy_name, phy_down and phy_up.
				return new LogicTable(result, "phy_", "Rate (Kbps)", "Max (Kbps)", "SNR (dB)", "Attn(dB)", "Pwr(dBm)");
			case "BROADCOM_COMM_DSL_ERR":
				// A separate key gives the error table its own instance and result list, apart
				// from the physical table parsed from the same output.
				return new LogicTable(result, "err_", "CRC", "FEC", "ES", "SES", "UAS");
			case "adsl info --Bits":
				return new BroadcomLogicChannelbit(result);
			case "wan show":
				return new BroadcomLogicPvc(result);
			default:
				throw new IllegalArgumentException("No logic for " + key);
			}
		}
	};

	public static void reset() {
		mInstances.reset();
	}

	/**
	 * @param key    Modem命令或上面的键
	 * @param result 解析结果写入的列表
	 */
	public static LogicAbstract createLogic(String key, List<Map<String, Object>> result) {
		return mInstances.obtain(key, result);
	}

	/** @return 已建的实例，尚未建时为null */
	public static LogicAbstract getSubInstance(idInstance id) {
		return mInstances.get(id.key);
	}
}
