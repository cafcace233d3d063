/*
 * Reads switch MIB counters from /proc/tc3162/gsw_mib6 and sums them into a WanStatistics. parse
 * rejects an empty reply, splits it into CRLF lines, and within each line tests the
 * comma-separated items against fixed counter labels, reading each value through
 * HisenseTool.getDec. If a label appears again, the later value replaces the earlier one. Once
 * every line has been read, totals and per-kind counts are written to the result as decimal
 * strings.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class CmdEGGetPonRTXStatic implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_PON_RTX_STATIC.ordinal();
            cmd.name = Cmd1Enum.EG_GET_PON_RTX_STATIC.toString();
            cmd.attribute = 196608;
            cmd.waitTime = 17 * 1000;
            cmd.command = this;
            commandManager.register(cmd);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String rst) throws ParseException {
        WanStatistics wanStatistics = new WanStatistics();


        if (TextUtils.isEmpty(rst)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = rst.split("\r\n");


//        ****************************************
//        CH    0 Rx Drop Pkts         =   423
//        CH    0 Rx Filter Pkts       =     0
//        CH    0 Rx Unicase Pkts      =  8108
//        CH    0 Rx Multicast Pkts    =  1101
//        CH    0 Rx Broadcast Pkts    =   487
//        CH    0 Rx Good Pkts         =  9079281
//        CH    0 Rx CRC Error         =  47936
//        CH    1 Tx Byte Cnt          =  2542306608
//        CH    1 Tx Drop Pkts         =  0
//        CH    1 Tx Unicase Pkts      =  20
//        CH    1 Tx Multicast Pkts    =  4464
//        CH    1 Tx Broadcast Pkts    =  415
//        CH    1 Tx Good Pkts         =  7714155
//        CH    1 Tx Collision         =  0
//                ****************************************
//                CH    0 Rx Drop Pkts         =   423
//                ----------------------------------------
        long txUnicase = 0;
        long txMulticast = 0;
        long txBroadcast = 0;
        long txDrop = 0;

        long rxUnicase = 0;
        long rxMulticast = 0;
        long rxBroadcast = 0;
        long rxDrop = 0;

        long tmp = 0;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The sample output has no commas, so each line forms a single item. The split only
            // matters when several counters share one line.
            String[] items = line.split(",");
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    // Labels are matched as substrings exactly as the device prints them,
                    // including the "Unicase" spelling, so a reworded label matches nothing. In
                    // the sample, "CH    0 Rx Drop Pkts" appears twice with 423, and the second
                    // read simply replaces the first. The Good and Byte counters match no branch
                    // and are not used in any total.
                    if (item.contains("Rx Drop Pkts")) {
                        rxDrop = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Tx Drop Pkts")) {
                        txDrop = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Rx Unicase Pkts")) {
                        rxUnicase = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Tx Unicase Pkts")) {
                        txUnicase = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Rx Broadcast Pkts")) {
                        rxBroadcast = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Tx Broadcast Pkts")) {
                        txBroadcast = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Rx Multicast Pkts")) {
                        rxMulticast = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Tx Multicast Pkts")) {
                        txMulticast = HisenseTool.getDec(item);
                        continue;
                    } else if (item.contains("Rx CRC Error")) {
                        tmp = HisenseTool.getDec(item);
                    } else {
                        continue;
                    }
                }
            }
        }


        // The sent and received totals add unicast, multicast and broadcast counts. With the
        // sample's values this gives 20 + 4464 + 415 = 4899 sent and 8108 + 1101 + 487 = 9696
        // received.
        wanStatistics.packetsSent = String.valueOf(txUnicase + txMulticast + txBroadcast);
        wanStatistics.packetsReceived = String.valueOf(rxUnicase + rxMulticast + rxBroadcast);
        // The dropped total adds both directions, which is 0 + 423 = 423 in the sample. The Rx and
        // Tx drop counts are also stored separately below.
        wanStatistics.packetsDropped = String.valueOf(txDrop + rxDrop);

        wanStatistics.packetsDroppedRx = String.valueOf(rxDrop);
        wanStatistics.packetsDroppedTx = String.valueOf(txDrop);

        wanStatistics.packetMulticastSent = String.valueOf(txMulticast);
        wanStatistics.packetMulticastReceive = String.valueOf(rxMulticast);

        wanStatistics.packetBroadcastSent = String.valueOf(txBroadcast);
        wanStatistics.packetBroadcastReceive = String.valueOf(rxBroadcast);
        wanStatistics.packetUnicaseReceive = String.valueOf(rxUnicase);
        wanStatistics.packetUnicaseSent = String.valueOf(txUnicase);

        return (V) wanStatistics;
    }

    @Override
    public String genCmd(Object... args) {
        return "cat /proc/tc3162/gsw_mib6";
    }
}
