package com.ralvivan.support.xDSL;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Broadcom modem's command line (see ModemStandIn): "adsl info --stats|--Bits",
 * "adsl configure --mod <letters>", "wan show", "wan add|delete interface atm <p.vpi.vci>",
 * "wan add service atm<n>/<p_vpi_vci>", "wan delete service atm<n>", "restoredefault" and "quit".
 * An added interface takes the lowest free atm<n>; what is set reads back.
 */
public class BroadcomModemStandIn extends ModemStandIn {
	private static final Pattern ADD_IF = Pattern.compile("wan add interface atm (\\d+\\.\\d+\\.\\d+)( .*)?");
	private static final Pattern DEL_IF = Pattern.compile("wan delete interface atm (\\d+\\.\\d+\\.\\d+)");
	private static final Pattern ADD_SRV = Pattern.compile("wan add service atm(\\d+)/(\\d+)_(\\d+)_(\\d+)( .*)?");
	private static final Pattern DEL_SRV = Pattern.compile("wan delete service atm(\\d+)");
	private static final int TONES = 512, FIRST_DOWN_TONE = 33, FIRST_UP_TONE = 6;

	private String modulations;
	/** atm interface number -> "port.vpi.vci" */
	private final Map<Integer, String> interfaces = new TreeMap<Integer, String>();
	private final Set<Integer> services = new TreeSet<Integer>();

	public BroadcomModemStandIn() throws IOException {
		restoreDefault();
	}

	private void restoreDefault() {
		modulations = "a";
		interfaces.clear();
		services.clear();
		interfaces.put(0, "0.8.35");
		services.add(0);
	}

	@Override
	public synchronized String answer(String cmd) {
		StringBuilder r = new StringBuilder();
		Matcher m;
		switch (cmd) {
		case "adsl info --stats":
			r.append(status()).append("Modulations: ").append(modulations).append("\r\n");
			if (showtime) {
				r.append(row("", "Down", "Up")).append(row("Rate (Kbps):", rateKbps[0], rateKbps[1]))
						.append(row("Max (Kbps):", maxKbps[0], maxKbps[1])).append(row("SNR (dB):", snrDb[0], snrDb[1]))
						.append(row("Attn(dB):", attnDb[0], attnDb[1])).append(row("Pwr(dBm):", powerDbm[0], powerDbm[1]))
						.append(row("CRC:", crc[0], crc[1])).append(row("FEC:", fec[0], fec[1])).append(row("ES:", es[0], es[1]));
			}
			return r.toString();
		case "adsl info --Bits":
			r.append(status()).append("Tone number      Bit Allocation\r\n");
			for (int t = 0; showtime && t < TONES; t++) {
				int bits = t >= FIRST_DOWN_TONE ? bitsPerTone(rateKbps[0], TONES - FIRST_DOWN_TONE)
						: t >= FIRST_UP_TONE ? bitsPerTone(rateKbps[1], FIRST_DOWN_TONE - 1 - FIRST_UP_TONE) : 0;
				r.append(String.format("%4d             %d\r\n", t, bits));
			}
			return r.toString();
		case "wan show":
			r.append(String.format("%-11s%-16s%-11s%-8s%s\r\n", "VCC", "Service Name", "Interface", "Proto.", "Status"));
			for (int n : services) {
				String vcc = interfaces.get(n);
				r.append(String.format("%-11s%-16s%-11s%-8s%s\r\n", vcc, "br_" + vcc.replace('.', '_'), "atm" + n, "Bridge",
						showtime ? "Connected" : "Disconnected"));
			}
			return r.toString();
		case "restoredefault":
			restoreDefault();
			return "";
		case "quit":
			return null;
		}
		if (cmd.startsWith("adsl configure --mod ")) {
			modulations = cmd.substring("adsl configure --mod ".length()).trim();
			return "";
		}
		if ((m = ADD_IF.matcher(cmd)).matches() && !interfaces.containsValue(m.group(1))) {
			int n = 0;
			while (interfaces.containsKey(n)) {
				n++;
			}
			interfaces.put(n, m.group(1));
			return "";
		}
		if ((m = DEL_IF.matcher(cmd)).matches() && interfaces.containsValue(m.group(1))) {
			interfaces.values().remove(m.group(1));
			services.retainAll(interfaces.keySet());
			return "";
		}
		if ((m = ADD_SRV.matcher(cmd)).matches()
				&& (m.group(2) + "." + m.group(3) + "." + m.group(4)).equals(interfaces.get(Integer.parseInt(m.group(1))))) {
			services.add(Integer.parseInt(m.group(1)));
			return "";
		}
		if ((m = DEL_SRV.matcher(cmd)).matches() && services.remove(Integer.parseInt(m.group(1)))) {
			return "";
		}
		return "Error: " + cmd + " failed\r\n";
	}

	private String status() {
		return "adsl: ADSL driver and PHY status\r\nStatus: " + (showtime ? "Showtime" : "Idle") + "\r\n";
	}
}
