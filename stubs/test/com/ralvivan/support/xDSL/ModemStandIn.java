package com.ralvivan.support.xDSL;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the xDSL modem's telnet command line: a telnet server on 127.0.0.1 (a free port)
 * that takes a user line and a password line, then answers each command line from the state it
 * holds (the subclass is the Conexant or Broadcom CLI), echoing the line and ending every reply
 * with the "> " prompt. Telnet option requests are refused. Point ModemSocket.modemHost/modemPort
 * at it.
 */
public abstract class ModemStandIn implements Closeable {
	private static final int IAC = 255, SB = 250, SE = 240, WILL = 251, WONT = 252, DO = 253, DONT = 254;
	private static final String USER = "admin", PASSWORD = "admin";

	private final ServerSocket server;
	private final List<Socket> sessions = new CopyOnWriteArrayList<Socket>();

	/** Line state: trained (showtime) or not, and the down/up figures of the trained line. */
	public volatile boolean showtime = true;
	protected int[] rateKbps = { 20480, 1020 }, maxKbps = { 24000, 1200 };
	protected double[] snrDb = { 10.2, 8.1 }, attnDb = { 20.0, 10.5 }, powerDbm = { 18.9, 12.2 };
	/** Error counters, near end (down) / far end (up). */
	protected long[] crc = { 0, 0 }, fec = { 0, 0 }, es = { 0, 0 };

	protected ModemStandIn() throws IOException {
		server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
		startDaemon(this::acceptLoop);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** @return the reply to one command line, lines ended by CRLF; null ends the session (synchronized) */
	public abstract String answer(String command);

	/** @return number of open telnet sessions */
	public int sessions() {
		return sessions.size();
	}

	/** One table row: label, down value, up value. */
	protected static String row(String label, Object down, Object up) {
		return String.format("%-20s%-14s%s\r\n", label, down, up);
	}

	/** Bits per tone that carry the given rate over the given number of tones (4000 symbols/s). */
	protected static int bitsPerTone(int kbps, int tones) {
		return Math.min(15, kbps * 1000 / 4000 / tones);
	}

	private static void startDaemon(Runnable r) {
		Thread t = new Thread(r, "ModemStandIn");
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				sessions.add(s);
				startDaemon(() -> session(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void session(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			if (!USER.equals(readLine(in, out)) || !PASSWORD.equals(readLine(in, out))) {
				return;
			}
			for (String line; (line = readLine(in, out)) != null;) {
				String reply = answer(line.trim());
				if (reply == null) {
					return;
				}
				out.write((line + "\r\n" + reply + "> ").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// session ends
		} finally {
			sessions.remove(s);
		}
	}

	private static String readLine(InputStream in, OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b; (b = in.read()) >= 0;) {
			if (b == IAC) {
				int c = in.read();
				if (c == WILL || c == DO) {
					out.write(new byte[] { (byte) IAC, (byte) (c == WILL ? DONT : WONT), (byte) in.read() });
				} else if (c == WONT || c == DONT) {
					in.read();
				} else if (c == SB) {
					for (int p = 0, q; (q = in.read()) >= 0 && !(p == IAC && q == SE); p = q) {
					}
				} else if (c == IAC) {
					sb.append((char) IAC);
				}
				continue;
			}
			if (b == '\n') {
				return sb.toString();
			}
			if (b != '\r' && b != 0) {
				sb.append((char) b);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket s : sessions) {
			s.close();
		}
	}
}
