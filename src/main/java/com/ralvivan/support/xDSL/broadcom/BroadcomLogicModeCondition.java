/*
 * Broadcom condition parser: the Conexant merging logic, with "Status" as the key that
 * isModeShowingtime reads.
 */
package com.ralvivan.support.xDSL.broadcom;

import com.ralvivan.support.xDSL.conexant.LogicModemCondition;

import java.util.List;
import java.util.Map;

/**
 * adsl info --stats 中的状态：单值的"键: 值"行合为一项，线路状态在"Status"
 */
public class BroadcomLogicModeCondition extends LogicModemCondition {
	public BroadcomLogicModeCondition(List<Map<String, Object>> result) {
		super(result, "Status");
	}
}
