/*
 * Reads PON WAN counters from "ponmgr system get ponwanstats" and fills a WanStatistics. The reply
 * lists one "Name,value" pair per line under a banner. parse splits each CRLF line on commas and
 * tests every item against the counter names, converting matched items with the private getNumber
 * helper. Later matches replace earlier ones, and counters that never appear stay 0. Totals and
 * per-kind counts are then copied into the result as decimal strings.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class CmdEGGetPonRTXStatic2 implements ICommand {

    @Override
    public void register(CommandManager commandManager) {
        if (null != commandManager) {
            Cmd cmd = new Cmd2Impl();
            cmd.id = Cmd1Enum.EG_GET_PON_RTX_STATIC2.ordinal();
            cmd.name = Cmd1Enum.EG_GET_PON_RTX_STATIC2.toString();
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


//        ********************PON Port Wan MIB COUNT********************
//        RxDropCnt,0
//        TxDropCnt,0
//        RxFrameCnt,22
//        TxFrameCnt,224
//        RxFrameLen,2198
//        TxFrameLen,252669
//        RxErrorCnt,0
//        RxMulticastCnt,0
//        TxMulticastCnt,25
//        RxBroadcastCnt,280
//        TxBroadcastCnt,23
//        RxUnicastCnt,0
//        TxUnicastCnt,164
//        RxUndersizeCnt,0
//        RxOversizeCnt,0
//        RxFragmentsCnt,0
//        RxJabberCnt,0
//        RxCrcCnt,0
//        Rx65_127Cnt,22
//        Tx65_127Cnt,209
//        Rx128_255Cnt,0 Tx128_255Cnt,5
//        Rx256_511Cnt,0
//        Tx256_511Cnt,5
//        Rx512_1023Cnt,21
//        Tx512_1023Cnt,5
//        Rx1024_1518Cnt,1

        long rxDroptat = 0;
        long txDroptat = 0;
        long rxFramtat = 0;
        long txFramtat = 0;
        long rxFramLenStat = 0l;
        long txFramLenStat = 0l;
        long rxMulticasttat = 0;
        long txMulticasttat = 0;
        long rxBroadcastStat = 0;
        long txBroadcastStat = 0;
        long tmp = 0;


        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Splitting on commas puts the name and the value in separate items, so "RxDropCnt,0"
            // gives "RxDropCnt" and "0". Only items that contain a counter name reach getNumber. A
            // line such as "Rx128_255Cnt,0 Tx128_255Cnt,5" yields items that match no name.
            String[] items = line.split(",");
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    if (item.contains("RxDropCnt")) {
                        rxDroptat = getNumber(item);
                        continue;
                    } else if (item.contains("TxDropCnt")) {
                        txDroptat = getNumber(item);
                        continue;
                    } else if (item.contains("RxFrameCnt")) {
                        rxFramtat = getNumber(item);
                        continue;
                    } else if (item.contains("TxFrameLen")) {
                        txFramLenStat = getNumber(item);
                    } else if (item.contains("RxFrameLen")) {
                        rxFramLenStat = getNumber(item);
                    } else if (item.contains("TxFrameCnt")) {
                        txFramtat = getNumber(item);
                    } else if (item.contains("RxBroadcastCnt")) {
                        rxBroadcastStat = getNumber(item);
                    } else if (item.contains("TxBroadcastCnt")) {
                        txBroadcastStat = getNumber(item);
                    } else if (item.contains("RxMulticastCnt")) {
                        rxMulticasttat = getNumber(item);
                    } else if (item.contains("TxMulticastCnt")) {
                        txMulticasttat = getNumber(item);
                    } else if (item.contains("RxCrcCnt")) {
                        tmp = getNumber(item);
                    }
                }
            }

        }

        // The sent and received totals add frame, broadcast and multicast counts. If the counters
        // read as TxFrameCnt 224, TxBroadcastCnt 23 and TxMulticastCnt 25, packetsSent is 272. On
        // the receive side the sample gives 22 + 280 + 0 = 302.
        wanStatistics.packetsSent = String.valueOf(txFramtat + txBroadcastStat + txMulticasttat);
        wanStatistics.packetsReceived = String.valueOf(rxFramtat + rxBroadcastStat + rxMulticasttat);
        // The dropped total is RxDropCnt plus TxDropCnt. Each of the two is also stored on its own
        // below.
        wanStatistics.packetsDropped = String.valueOf(txDroptat + rxDroptat);

        wanStatistics.byteTxTotalCount = String.valueOf((0l) * txFramLenStat);
        wanStatistics.byteRxTotalCount = String.valueOf((0l) * rxFramLenStat);

        wanStatistics.packetsDroppedRx = String.valueOf(rxDroptat);
        wanStatistics.packetsDroppedTx = String.valueOf(txDroptat);

        wanStatistics.packetMulticastSent = String.valueOf(txMulticasttat);
        wanStatistics.packetMulticastReceive = String.valueOf(rxMulticasttat);

        wanStatistics.packetBroadcastSent = String.valueOf(txBroadcastStat);
        wanStatistics.packetBroadcastReceive = String.valueOf(rxBroadcastStat);
        // The unicast fields are filled from the frame counts RxFrameCnt and TxFrameCnt.
        wanStatistics.packetUnicaseReceive = String.valueOf(rxFramtat);
        wanStatistics.packetUnicaseSent = String.valueOf(txFramtat);


        return (V) wanStatistics;
    }

    /**
     * Converts a matched item through HisenseTool.getDigit with a "0" argument. Long.parseLong
     * throws NumberFormatException, not ParseException, if that result is not a whole number or is
     * larger than Long.MAX_VALUE.
     */
    private long getNumber(String str) {
        return Long.parseLong(HisenseTool.getDigit(str, "0"));
    }

    @Override
    public String genCmd(Object... args) {
        return "ponmgr system get ponwanstats";
    }
}
