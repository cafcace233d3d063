/*
 * Constants shared by the xDSL code: enums whose ordinals label report messages, operation names
 * with their parameter keys for modem changes, and the extra key added to the condition data.
 */
package com.ralvivan.support.xDSL;

/**
 * xDSL的常量：报告的数据种类、报告种类、操作及其参数名
 */
public class ConstsXdsl {
	/** 修改PVC后"wan show"读取失败的次数，修改开始时清零 */
	public static int wanshowTime = 0;

	/** 报告消息的arg1 */
	public enum EnumDataKinds {
		Report, Time, Condtion, Params, ErrorStatistics, ChannelBits, Pvc;

		/**
		 * The id is the ordinal, so Report is 0 and Pvc is 6; reordering the constants changes the
		 * ids that receivers see.
		 */
		public int getIdentify() {
			return ordinal();
		}
	}

	/** 种类为Report的报告消息的arg2 */
	public enum EnumReportKinds {
		InitJustStart, InitSuccess, InitError, RunningError;

		public int getIdentify() {
			return ordinal();
		}
	}

	/** 操作Bundle中键"EnumXdslOperations"的值 */
	public enum EnumXdslOperations {
		ChangeModemMode, ChangeModemPvc, Restorede
	}

	/** KeyAimMode为键，其值含Multimode时选多模式 */
	public enum EnumOperationParamsChangeModemMode {
		KeyAimMode, Multimode
	}

	public enum EnumOperationParamsChangeModemPvc {
		Name, Vpi, Vci
	}

	public static class ModemParams {
		public static class Condition {
			/** 服务在Modem数据之外加在状态第一项里的键 */
			public enum RefinedKeysEnumAdditional {
				idActivedTimes
			}

			public static final String[] RefinedKeysArrayAdditional = { "ActivedTimes" };
		}
	}
}
