/*
 * Validates, reformats and increments MAC address strings. macAddColon turns hyphenated or bare
 * 12-digit forms into colon-separated pairs, and countMac expects that colon form, which it turns
 * into a number through turnMacToLong.
 */
package com.ralvivan.support.util;

import java.util.regex.Pattern;

public class MacUtil {
    public static boolean isMacAddr(String mac) {
        String regex = "([0-9A-Fa-f]{2})(:[0-9A-Fa-f]{2}){5}";
        return Pattern.compile(regex).matcher(mac).matches();
    }

    /**
     * 将不带':'的mac转换为带':'的
     */
    public static String macAddColon(String mac) {
        mac = mac.replaceAll("-", "");
        StringBuilder builder = new StringBuilder(mac);
        if (!mac.contains(":") && mac.length() == 12) {
            // Inserting from the right end keeps the earlier offsets valid, so "AABBCCDDEEFF"
            // becomes "AA:BB:CC:DD:EE:FF".
            for (int i = 10; i >= 2; i -= 2) {
                builder.insert(i, ":");
            }
        }
        mac = builder.toString();
        SenterLog.d("MacUtil", "mac is----->" +mac);
        return mac;
    }

    /**
     * 基于mac地址,实现+count处理:
     * 思路: <br>
     * 1、mac地址转长整型后,+count后转16进制
     * 2、16进制取最低6位
     * 3、原mac前9位前缀后接这6位
     */
    public static String countMac(String mac, int count) {
        long l_mac = turnMacToLong(mac);
        String prev_mac = mac.substring(0, 9);
        String post_mac = Long.toHexString(l_mac + count);
        // E.g. "00:11:22:33:44:FE" plus 3 gives hex "1122334501", whose last six digits become
        // "33:45:01" after the nine-character prefix "00:11:22:". Any carry above those digits is
        // dropped, and the new digits are lowercase.
        post_mac = post_mac.substring(post_mac.length() - 6);
        StringBuffer sb = new StringBuffer(post_mac);
        sb.insert(2, ":");
        sb.insert(5, ":");
        return prev_mac + sb.toString();
    }

    /**
     * mac转换为计算值:<br>
     * 思路:去掉":"后,按16进制解析.
     */
    private static long turnMacToLong(String mac) {
        mac = mac.replaceAll("\\:", "");
        // Only colons are removed, so a hyphenated MAC throws NumberFormatException here.
        return Long.parseLong(mac, 16);
    }
}
