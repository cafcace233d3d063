/*
 * Parses Hisense (EcoNet) replies with BaseOnuTool's helpers: getDec and getMac pick one value out
 * of a reply, while retEmptyParse and retStandardParse turn a set command's reply into
 * Boolean.TRUE or FALSE. A missing reply raises ParseException, which CommandManager.execute
 * rethrows as IOException.
 */
package com.ralvivan.support.newonu.cmd.gather.typeC;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * 海信(EcoNet) ONU 回复的解析工具. 设备每条命令的输出以一行 "OK" 结束
 */
public class HisenseTool extends BaseOnuTool {
    /**
     * MAC already holds a repeating group, so getMac wraps it in an outer group to make group 1
     * the whole address.
     */
    private static final String MAC = "([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}";

    protected HisenseTool() {
    }

    /**
     * @return "名称 = 数值" 一行中等号后的十进制数, 没有时为 0
     */
    public static long getDec(String line) {
        // For example, "rx = 1234" gives 1234; a line with no number after "=" falls back to "0"
        // and so returns 0.
        return Long.parseLong(getDigit(getValue(line, "="), "0"));
    }

    /**
     * @return 回复中的第一个 MAC 地址
     */
    public static String getMac(String reply) throws ParseException {
        String mac = getPatternValue(reply, "(" + MAC + ")");
        if (mac == null) throw new ParseException("命令没有返回", 0);
        return mac;
    }

    /**
     * 设置类命令成功时不输出别的: 回复中只有空行和结束的 "OK" 为成功
     */
    @SuppressWarnings("unchecked")
    public static <V> V retEmptyParse(String reply) throws ParseException {
        if (reply == null) throw new ParseException("命令没有返回", 0);
        for (String line : reply.split("\r\n")) {
            String s = line.trim();
            if (!s.isEmpty() && !s.equals("OK")) return (V) Boolean.FALSE;
        }
        return (V) Boolean.TRUE;
    }

    /**
     * 含 "OK" 且不含 "FAIL" 为成功
     */
    @SuppressWarnings("unchecked")
    public static <V> V retStandardParse(String reply) throws ParseException {
        if (reply == null || reply.isEmpty()) throw new ParseException("命令没有返回", 0);
        // These are plain substring tests, so "FAIL" anywhere in the reply makes the result false.
        return (V) Boolean.valueOf(reply.contains("OK") && !reply.contains("FAIL"));
    }
}
