/*
 * Reuses the Conexant bit-loading parser unchanged, so Broadcom lines are filtered exactly as
 * LogicChannelbit filters them.
 */
package com.ralvivan.support.xDSL.broadcom;

import com.ralvivan.support.xDSL.conexant.LogicChannelbit;

import java.util.List;
import java.util.Map;

/**
 * adsl info --Bits："子载波号 比特数"每行一项 {tone, bits}
 */
public class BroadcomLogicChannelbit extends LogicChannelbit {
	public BroadcomLogicChannelbit(List<Map<String, Object>> result) {
		super(result);
	}
}
