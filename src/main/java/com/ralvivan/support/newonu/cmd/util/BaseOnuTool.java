/*
 * Static helpers that pull values out of ONU reply text with regular expressions and separators,
 * and that hand Boolean results back under any generic return type. The getters return their
 * default, or null, on null input or no match instead of throwing.
 */
package com.ralvivan.support.newonu.cmd.util;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 ONU 回复的公共工具
 */
public class BaseOnuTool {
    /**
     * An optional minus sign and fraction, found anywhere in the text: "-21.5 dBm" gives "-21.5".
     */
    private static final Pattern DIGIT = Pattern.compile("-?\\d+(\\.\\d+)?");
    /**
     * This is used with matches(), so the whole string must be an integer: "-12" passes, while
     * "12.0" and " 12" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+");

    protected BaseOnuTool() {
    }

    /**
     * @return args 本身, 其个数不少于 count
     */
    public static Object[] checkParams(int count, Object[] args) {
        if (args == null || args.length < count) {
            throw new InvalidParameterException("need " + count + " parameter(s)");
        }
        return args;
    }

    /**
     * @return 第一个数(可带负号与小数), 没有时为 ""
     */
    public static String getDigit(String line) {
        return getDigit(line, "");
    }

    public static String getDigit(String line, String def) {
        if (line == null) return def;
        Matcher m = DIGIT.matcher(line);
        return m.find() ? m.group() : def;
    }

    /**
     * @return 第一个分隔符之后去掉首尾空白的文字, 没有时为 ""
     */
    public static String getValue(String line, String separator) {
        return getValue(line, separator, "");
    }

    public static String getValue(String line, String separator, String def) {
        if (line == null) return def;
        int index = line.indexOf(separator);
        if (index < 0) return def;
        // Blank text after the separator also yields def; for example, "Mode = 2 " with "=" gives
        // "2".
        String value = line.substring(index + separator.length()).trim();
        return TextUtils.isEmpty(value) ? def : value;
    }

    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /**
     * @return 第一处匹配(有分组时取第一组), 没有时为 null
     */
    public static String getPatternValue(String s, String regex) {
        if (s == null) return null;
        Matcher m = Pattern.compile(regex).matcher(s);
        if (!m.find()) return null;
        // When the regex has groups, group 1 is returned even if it covers only part of the match.
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    @SuppressWarnings("unchecked")
    public static <V> V retFail() {
        return (V) Boolean.FALSE;
    }

    @SuppressWarnings("unchecked")
    public static <V> V retSuccess() {
        return (V) Boolean.TRUE;
    }
}
