package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.ICommand;
import com.ralvivan.support.newonu.cmd.manager.CommandManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * Sums packet counters from every "key=value" line of the GEM statistics reply into a
 * WanStatistics.
 */
class CmdGGetGemStatInfo implements ICommand {
    private static final String TAG = CmdGGetGemStatInfo.class.getSimpleName();

    @Override
    public void register(CommandManager registerer) {
        // No null check here, unlike the auth status command, so a null registerer throws.
        Cmd cmd = new Cmd2Impl();
        cmd.id = Cmd1Enum.G_GET_GEMSTAT_INFO.ordinal();
        cmd.name = Cmd1Enum.G_GET_GEMSTAT_INFO.toString();
        cmd.attribute = 0x10000;
        cmd.command = this;
        registerer.register(cmd);
    }

    public <V> V parse(String rawRetString) throws ParseException {
        WanStatistics info = new WanStatistics();
        String[] infos;
        String[] parts;

        if(TextUtils.isEmpty(rawRetString)){
            throw new java.text.ParseException("命令没有返回", 0);
        }

        infos = rawRetString.split("\r\n");
        SenterLog.d(TAG, "总行数：" + infos.length);
        int packetSendCount = 0;
        int packetRecvCount = 0;
        int packetDropCount = 0;
        for (String line : infos) {
            // Lines without "=" are skipped, and only the text between the first and second "=" is
            // used as the value.
            parts = line.split("=");
            if (parts.length > 1) {
                parts[1] = parts[1].trim();
                if (parts[0].contains("PacketsSent")) {
                    // Values add up across all matching lines: PacketsSent=10 and PacketsSent=5
                    // give "15". Non-numeric text throws NumberFormatException rather than
                    // ParseException, and sums past int range wrap.
                    if (parts[1].length() > 0)
                        packetSendCount += Integer.parseInt(parts[1]);

                } else if (parts[0].contains("PacketsReceived")) {
                    if (parts[1].length() > 0)
                        packetRecvCount += Integer.parseInt(parts[1]);


                } else if (parts[0].contains("DropPackets")) {
                    if (parts[1].length() > 0)
                        packetDropCount += Integer.parseInt(parts[1]);

                } else if (parts[0].contains("FECErrors")) {
                    // error counters are not collected
                } else if (parts[0].contains("FCSErrors")) {
                    // error counters are not collected
                } else if (parts[0].contains("HECError")) {
                    // error counters are not collected

                } else if (parts[0].contains("BytesSent")) {
                    if (parts[1].length() > 0)
                        Long.parseLong(parts[1]);
                } else if (parts[0].contains("BytesReceived")) {
                    if (parts[1].length() > 0)
                        Long.parseLong(parts[1]);
                }
            }
        }
        // Counters with no matching line are reported as "0".
        info.packetsSent = String.valueOf(packetSendCount);
        info.packetsReceived = String.valueOf(packetRecvCount);
        info.packetsDropped = String.valueOf(packetDropCount);
        return (V) info;
    }

    @Override
    public String genCmd(Object... args) {
        return "sendcmd 71 pondbg  getgemstat";
    }
}
