package com.ralvivan.support.xDSL;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Conexant modem's command line (see ModemStandIn): "get dsl config|params|stats
 * cntrs", "get atm vc intf", "modify dsl config <mode>", "modify atm vc intf ifname <if> vpi <n>
 * vci <n>" and "commit". What is modified reads back.
 */
public class ConexantModemStandIn extends ModemStandIn {
	private String mode = "adsl2plusauto";
	private final Map<String, int[]> vcs = new LinkedHashMap<String, int[]>();

	public ConexantModemStandIn() throws IOException {
		vcs.put("aal5-0", new int[] { 8, 35 });
	}

	@Override
	public synchronized String answer(String cmd) {
		String[] w = cmd.split("\\s+");
		StringBuilder r = new StringBuilder();
		switch (cmd) {
		case "get dsl config":
			return "Line Status         : " + (showtime ? "Showtime" : "Idle") + "\r\nDsl Mode            : " + mode + "\r\n";
		case "get dsl params":
			return row("", "Downstream", "Upstream") + row("Mode :", "ADSL2+", "ADSL2+")
					+ row("Rate (kbps) :", rateKbps[0], rateKbps[1]) + row("Attainable (kbps) :", maxKbps[0], maxKbps[1])
					+ row("SNR Margin (dB) :", snrDb[0], snrDb[1]) + row("Attenuation (dB) :", attnDb[0], attnDb[1])
					+ row("Output Power (dBm) :", powerDbm[0], powerDbm[1]);
		case "get dsl stats cntrs":
			return row("", "Near End", "Far End") + row("CRC Errors :", crc[0], crc[1]) + row("FEC Errors :", fec[0], fec[1])
					+ row("Errored Seconds :", es[0], es[1]);
		case "get atm vc intf":
			r.append(String.format("%-12s%-6s%s\r\n", "IfName", "VPI", "VCI"));
			for (Map.Entry<String, int[]> e : vcs.entrySet()) {
				r.append(String.format("%-12s%-6d%d\r\n", e.getKey(), e.getValue()[0], e.getValue()[1]));
			}
			return r.toString();
		case "commit":
			return "Set Done\r\n";
		}
		if (w.length == 4 && cmd.startsWith("modify dsl config ")) {
			mode = w[3];
			return "Set Done\r\n";
		}
		if (w.length == 10 && cmd.startsWith("modify atm vc intf ifname ") && vcs.containsKey(w[5])
				&& w[6].equals("vpi") && w[8].equals("vci")) {
			vcs.put(w[5], new int[] { Integer.parseInt(w[7]), Integer.parseInt(w[9]) });
			return "Set Done\r\n";
		}
		return "Error : Invalid command\r\n";
	}
}
