/*
 * Collects PON packet counters for the command registry: register binds this parser under the
 * EG_GET_PON_RTX_STATIC id, genCmd supplies the shell command, and parse turns the command's text
 * output into a WanStatistics. Parsing splits the output into lines and then into comma-separated
 * tokens, and picks each counter by its label. The per-kind counts are then summed into sent and
 * received totals, and every value is stored as a decimal string.
 */
package com.ralvivan.support.newonu.cmd.gather.typeCSmart;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class CmdEGGetPonRTXStatic implements ICommand {

	/**
	 * Does nothing when the manager is null. The id is the enum ordinal, so reordering the enum
	 * constants changes the registered id.
	 */
	@Override
	public void register(CommandManager cm) {
		if (cm != null) {
			Cmd c = new Cmd2Impl();
			c.id = Cmd1Enum.EG_GET_PON_RTX_STATIC.ordinal();
			c.name = Cmd1Enum.EG_GET_PON_RTX_STATIC.toString();
			c.attribute = 196608;
			c.waitTime = 17000;
			c.command = this;
			cm.register(c);
		}
	}

	/**
	 * Each counter keeps the last token that carried its label, because a match assigns rather
	 * than adds; a label absent from the output stays 0. The result is an unchecked cast, so the
	 * caller must expect a WanStatistics.
	 */
	@Override
	public <V> V parse(String result) throws ParseException {

		long sumRxDrop = 0;
		long sumTxDrop = 0;
		
		long txUnicast = 0;
		long txBroadcast = 0;	
		long txMulticast = 0;	
		long rxUnicast = 0;	
		long rxBroadcast = 0;
		long rxMulticast = 0;
		
		WanStatistics wanStatistics = new WanStatistics();

		if (TextUtils.isEmpty(result))
			throw new ParseException("命令没有返回", 0);

		// The split is on the CRLF pair only, so output with bare newlines stays one line, though
		// the comma split still separates its tokens.
		String[] lines = result.split("\r\n");
		for (String line : lines) {
			for (String word : line.split(",")) {
				if (TextUtils.isEmpty(word))
					continue;

				// The else-if chain stops at the first label a token contains, so each token feeds
				// at most one counter.
				if (word.contains("Rx Drop Pkts")) {
					sumRxDrop = HisenseTool.getDec(word);
				} 
				else if (word.contains("Tx Drop Pkts")) {
					sumTxDrop = HisenseTool.getDec(word);
				} 
				else if (word.contains("Rx Unicase Pkts")) {
					rxUnicast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Tx Unicase Pkts")) {
					txUnicast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Rx Broadcast Pkts")) {
					rxBroadcast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Tx Broadcast Pkts")) {
					txBroadcast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Rx Multicast Pkts")) {
					rxMulticast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Tx Multicast Pkts")) {
					txMulticast = HisenseTool.getDec(word);
				} 
				else if (word.contains("Rx CRC Error")) {
					HisenseTool.getDec(word);//crc
				}
			}
		}
		// Totals are long sums of the three kinds. For example, 100 unicast, 5 broadcast and 7
		// multicast packets sent give "112".
		wanStatistics.packetsSent = String.valueOf(txUnicast + txBroadcast + txMulticast);// 发送的包数
		wanStatistics.packetsReceived = String.valueOf(rxUnicast + rxBroadcast + rxMulticast);// 接收的包数
		wanStatistics.packetsDropped = String.valueOf(sumTxDrop + sumRxDrop);// 丢包数
		wanStatistics.packetsDroppedRx = String.valueOf(sumRxDrop);// RX 丢包
		wanStatistics.packetsDroppedTx = String.valueOf(sumTxDrop);// TX 丢包
		wanStatistics.packetMulticastSent = String.valueOf(txMulticast);//发送的组播包
		wanStatistics.packetMulticastReceive = String.valueOf(rxMulticast);//接收的组播包
		wanStatistics.packetBroadcastSent = String.valueOf(txBroadcast);//发送的广播包
		wanStatistics.packetBroadcastReceive = String.valueOf(rxBroadcast);//接收的广播包
		wanStatistics.packetUnicaseReceive = String.valueOf(rxUnicast);//接收的单播包
		wanStatistics.packetUnicaseSent = String.valueOf(txUnicast);//发送的单播包
		return (V) wanStatistics;
	}
	
	
	@Override
	public String genCmd(Object... args) {
		return "cat /proc/tc3162/gsw_mib6";
	}

}
