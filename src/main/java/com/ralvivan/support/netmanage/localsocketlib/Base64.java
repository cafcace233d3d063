package com.ralvivan.support.netmanage.localsocketlib;

/**
 * Base64 on one line (no wrapping), so one message stays one line on the socket.
 */
final class Base64 {
	static String encodeToString(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	static byte[] decode(String line) {
		return java.util.Base64.getDecoder().decode(line);
	}
}
