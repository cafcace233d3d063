/*
 * Reads PON WAN frame counters for the command registry: register binds this parser under the
 * EG_GET_PON_RTX_STATIC2 id, genCmd gives the shell command, and parse fills a WanStatistics with
 * decimal strings. Each comma-separated token of each line is matched by label and converted
 * through getNumber. Frame, broadcast and multicast counts are then summed into the sent and
 * received totals.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class CmdEGGetPonRTXStatic2 implements ICommand {

	/**
	 * Skips registration when the manager is null. The id comes from the enum ordinal.
	 */
	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_PON_RTX_STATIC2.ordinal();
			c.name = Cmd1Enum.EG_GET_PON_RTX_STATIC2.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	@Override
	public <V> V parse(String result) throws ParseException {

		// Counters start at 0, so a label missing from the output is reported as zero.
		long RxDropCnt = 0;
		long TxDropCnt = 0;
		long RxFrameCnt = 0;
		long TxFrameLen = 0;
		long TxFrameCnt = 0;
		long RxFrameLen = 0;
		long RxBroadcastCnt = 0;
		long TxBroadcastCnt = 0;
		long RxMulticastCnt = 0;
		long TxMulticastCnt = 0;
		WanStatistics statistics = new WanStatistics();
		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			for (String word : line.split(",")) {
				if (TextUtils.isEmpty(word))
					continue;
				// Only the first label in the chain that a token contains is taken. A label
				// repeated later in the output replaces the earlier value.
				if (word.contains("RxDropCnt")) {
					RxDropCnt = getNumber(word);
				} else if (word.contains("TxDropCnt")) {
					TxDropCnt = getNumber(word);
				} else if (word.contains("RxFrameCnt")) {
					RxFrameCnt = getNumber(word);
				} else if (word.contains("TxFrameLen")) {
					TxFrameLen = getNumber(word);
				} else if (word.contains("RxFrameLen")) {
					RxFrameLen = getNumber(word);
				} else if (word.contains("TxFrameCnt")) {
					TxFrameCnt = getNumber(word);
				} 
				else if (word.contains("RxBroadcastCnt")) {
					RxBroadcastCnt = getNumber(word);
				}else if (word.contains("TxBroadcastCnt")) {
					TxBroadcastCnt = getNumber(word);
				}
				else if (word.contains("RxMulticastCnt")) {
					RxMulticastCnt = getNumber(word);
				}else if (word.contains("TxMulticastCnt")) {
					TxMulticastCnt = getNumber(word);
				}
				else if (word.contains("RxCrcCnt")) {
					getNumber(word);
				}
			
			}
		}
		// The frame count is used as the unicast part. For example, 200 frames, 4 broadcast and 6
		// multicast sent give "210", while packetUnicaseSent below reports "200".
		statistics.packetsSent = String.valueOf(TxFrameCnt+TxBroadcastCnt+TxMulticastCnt);// 发送的包数
		statistics.packetsReceived = String.valueOf(RxFrameCnt+RxBroadcastCnt+RxMulticastCnt);// 接收的包数
		statistics.packetsDropped = String.valueOf(TxDropCnt + RxDropCnt);// 丢包数
		// 字节数固定为 0
		statistics.byteTxTotalCount = String.valueOf(TxFrameLen * 0L);
		statistics.byteRxTotalCount = String.valueOf(RxFrameLen * 0L);
		statistics.packetsDroppedRx = String.valueOf(RxDropCnt);// RX 丢包
		statistics.packetsDroppedTx = String.valueOf(TxDropCnt);// TX 丢包
		
		statistics.packetMulticastSent = String.valueOf(TxMulticastCnt);//发送的组播包
		statistics.packetMulticastReceive = String.valueOf(RxMulticastCnt);//接收的组播包
		statistics.packetBroadcastSent = String.valueOf(TxBroadcastCnt);//发送的广播包
		statistics.packetBroadcastReceive = String.valueOf(RxBroadcastCnt);//接收的广播包
		
		statistics.packetUnicaseReceive = String.valueOf(RxFrameCnt);//接收的单播包
		statistics.packetUnicaseSent = String.valueOf(TxFrameCnt);//发送的单播包
		
		return (V) statistics;
	}

	/**
	 * Parses, as a long, the digit string the helper pulls from the token, with "0" passed as its
	 * second argument. A result that is not plain decimal, or that exceeds the long range, makes
	 * Long.parseLong throw NumberFormatException, which is not a ParseException.
	 */
	private long getNumber(String word) {
		String digit = HisenseTool.getDigit(word, "0");
		long i = Long.parseLong(digit);
		return i;
	}

	@Override
	public String genCmd(Object... args) {
		return "ponmgr system get ponwanstats";
	}

}
