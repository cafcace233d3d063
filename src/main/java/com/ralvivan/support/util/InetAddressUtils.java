package com.ralvivan.support.util;

public class InetAddressUtils {

    /**
     * Dotted-quad IPv4 text, each part 0-255 without a leading zero, as
     * org.apache.http.conn.util.InetAddressUtils.isIPv4Address checks it.
     */
    public static boolean isIPv4Address(String input) {
        return input != null && input.matches(
                "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
    }
}
