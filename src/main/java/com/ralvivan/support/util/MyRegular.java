package com.ralvivan.support.util;

public class MyRegular {

    /**
     * A usable host address: four parts of 0-255, and neither 0.0.0.0 nor 255.255.255.255.
     */
    public static boolean isValidIP(String ip) {
        return is0to255_0to255_0to255_0to255Ip(ip) && !"0.0.0.0".equals(ip) && !"255.255.255.255".equals(ip);
    }

    /**
     * Four dot-separated parts, each 0-255.
     */
    public static boolean is0to255_0to255_0to255_0to255Ip(String ip) {
        return InetAddressUtils.isIPv4Address(ip);
    }
}
