/*
 * Wraps board-level system operations: busybox ifconfig and route commands sent as shell lines
 * through CommunicateShell.postShellComm, file writes and reads in place of echo and cat on paths
 * mapped by boardPath, and reachability checks through InetAddress.isReachable or a TCP connect.
 * Commands that return a boolean judge success by scanning the returned output lines for an error
 * marker.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * <b>BusyBox</b>类<p/>
 * 系统本身的命令构成，好比busybox的命令：cat、echo、route等
 */
public final class BusyBox {
	private static String TAG = BusyBox.class.getName();

	/**
	 * Same single-quoting as in Am: each argument reaches the shell as one literal word.
	 */
	private static String quoteArg(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	/**
	 * The board's own absolute paths (pin nodes, /d, /proc, /data2, /system/bin), taken under the
	 * directory named by the Java system property "board.root" when a run sets it; unset, the path
	 * stays as it is.
	 */
	public static String boardPath(String path) {
		return System.getProperty("board.root", "") + path;
	}

	public static List<String> ifconfig() {
		return CommunicateShell.postShellComm("busybox ifconfig");
	}

	public static List<String> route() {
		return CommunicateShell.postShellComm("busybox route");
	}

	public static boolean echo(String value, String path) {
		if (TextUtils.isEmpty(value))
			throw new IllegalArgumentException("value can't be null or blank");
		if (TextUtils.isEmpty(path))
			throw new IllegalArgumentException("path can't be null or blank");

		long start_time = SystemClock.elapsedRealtime();

		try {
			// Writes the bytes in the platform default charset straight to the mapped file with no
			// trailing newline, replacing its contents; any I/O failure, including a path that
			// cannot be opened, returns false and skips the timing log.
			try (
					FileOutputStream fileOutputStream = new FileOutputStream(boardPath(path));
			) {
				fileOutputStream.write(value.getBytes());
				fileOutputStream.flush();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
		long end_time = SystemClock.elapsedRealtime();
		SenterLog.d(TAG, "电平操作耗时：" + (end_time - start_time) + "  ,path:" + path + "  ,value:" + value);
		return true;
	}


	public static String[] catLines(String path) {
		// cat returns an empty string on failure, so an unreadable file gives a one-element array
		// holding an empty string; split also drops trailing empty lines.
		return cat(path).split(System.getProperty("line.separator", "\r\n"));

	}

	public static String cat(String path) {
		if (TextUtils.isEmpty(path))
			throw new IllegalArgumentException("path can't be null or blank");
		long start_time = SystemClock.elapsedRealtime();
		byte[] retBytes = new byte[128];
		StringBuilder sb = new StringBuilder();
		try (
				FileInputStream fileInputStream = new FileInputStream(boardPath(path));
		) {
			int readLen;
			// Reads 128-byte chunks until read returns -1, decoding each chunk with the default
			// charset as it arrives.
			do {
				readLen = fileInputStream.read(retBytes);
				if (readLen > 0)
					sb.append(new String(Arrays.copyOf(retBytes, readLen)));
			} while (readLen >= 0);
			long end_time = SystemClock.elapsedRealtime();
			String str = sb.toString();
			Log.d(TAG, "读取:<" + str + "> 耗时为：" + (end_time - start_time) + "  path:" + path);
			return str;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so a missing or unreadable file looks the same as an
		// empty one.
		return "";
	}

	public static boolean ping(String wlan_ipaddr, int reachable_timeout_ms) {
		/*通过InetAddress 通信*/
		int min_time_ms = 3000;
		// Timeouts under 3000 ms are raised to 3000.
		reachable_timeout_ms = reachable_timeout_ms < min_time_ms ? min_time_ms : reachable_timeout_ms;
		boolean isReachable = false;

		InetAddress address;
		try {
			address = InetAddress.getByName(wlan_ipaddr);
		} catch (UnknownHostException e) {
			Log.e(TAG, "ping: 地址不合法", e);
			return false;
		}
		long before = System.currentTimeMillis();
		try {
			// Retries every 500 ms until the timeout has passed, but each isReachable call may
			// itself wait the whole timeout, so a single attempt can use up the loop. Unknown
			// hosts, I/O errors and interrupts all give false.
			while ((System.currentTimeMillis() - before) < reachable_timeout_ms) {
				Log.e(TAG, "超时时间：" + reachable_timeout_ms);
				isReachable = address.isReachable(reachable_timeout_ms);
				Log.e(TAG, "当前返回AP连接状态：" + isReachable);
				if (isReachable) {
					return isReachable;
				}
				Thread.sleep(500);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return isReachable;
	}

	/**
	 * 通过socket连接
	 *
	 * @param ip 通信的IP地址
	 * @param port  通信的端口
	 * @param timeout  超时时间
	 * @return  true 连接可用，
	 * false  连接不可用
	 */
	public static boolean ping(String ip, int port, int timeout) {
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
			try (Socket socket = new Socket()) {
				// A TCP connect that succeeds within timeout ms counts as reachable, and the
				// socket is closed at once; a timeout of 0 waits without limit, and a port outside
				// 0..65535 throws from InetSocketAddress instead of returning false.
				socket.connect(socketAddress, timeout);
			}
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final static class Ifconfig {
		public static List<String> eth0() {
			return CommunicateShell.postShellComm("busybox ifconfig eth0");
		}

		public static List<String> eth0(String ip, String netmask) {
			// A null netmask omits the netmask clause and sends only the address.
			return CommunicateShell.postShellComm("busybox ifconfig eth0 " + quoteArg(ip) + (netmask != null ? (" netmask " + quoteArg(netmask)) : ""));
		}

		public final static class Eth0 {
			public static boolean up() {
				List<String> lst = CommunicateShell.postShellComm("busybox ifconfig eth0 up");
				// No output counts as success; otherwise any line containing ifconfig: marks
				// failure. down and hw_ether use the same test.
				if (0 == lst.size())
					return true;
				else
					for (String str : lst)
						if (str.contains("ifconfig:"))
							return false;
				return true;

			}

			public static boolean down() {
				List<String> lst = CommunicateShell.postShellComm("busybox ifconfig eth0 down");
				if (0 == lst.size())
					return true;
				else
					for (String str : lst)
						if (str.contains("ifconfig:"))
							return false;
				return true;
			}

			public static boolean hw_ether(String mac_col_formt) {
				List<String> lst = CommunicateShell.postShellComm("busybox ifconfig eth0 hw ether " + quoteArg(mac_col_formt));
				if (0 == lst.size())
					return true;
				else
					for (String str : lst)
						if (str.contains("ifconfig:"))
							return false;
				return true;
			}
		}
	}

	public final static class Route {
		public static List<String> del_default(String gateway) {
			return CommunicateShell.postShellComm("busybox route del default " + quoteArg(gateway));
		}

		public static boolean add_default_gw(String gateway, String devname) {
			List<String> lst = CommunicateShell.postShellComm(String.format("busybox route add default gw %s  %s", quoteArg(gateway), quoteArg(devname)));
			// Only output containing No such process counts as failure; any other output is
			// treated as success.
			if (0 == lst.size())
				return true;
			else
				for (String str : lst) {
					if (str.contains("No such process"))
						return false;
				}
			return true;

		}
	}

}
