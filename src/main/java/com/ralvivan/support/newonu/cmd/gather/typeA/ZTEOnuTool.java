/*
 * Static helpers shared by the command classes in this package. formatParam validates and inserts
 * the single argument of the set commands, and retStandardParse judges their replies.
 * trans16TOASCII converts hex text to characters. Other helpers the commands call, such as
 * getValue, getDigit and checkParams, come through BaseOnuTool.
 */
package com.ralvivan.support.newonu.cmd.gather.typeA;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;

/**
 * 中兴 ONU 回复的解析工具
 */
final class ZTEOnuTool extends BaseOnuTool {
    /**
     * The private constructor, together with final, keeps the class to static use only.
     */
    private ZTEOnuTool() {
    }

    /**
     * 把十六进制文字("41 42 43" 或 "414243")还原成 ASCII, 空白被忽略, 0 字节被丢弃
     */
    static String trans16TOASCII(String hex) {
        // For example, "41 42 0043" becomes "41420043", giving 'A', 'B', a dropped 0x00, then 'C',
        // so the result is "ABC".
        String digits = hex.replaceAll("\\s", "");
        StringBuilder sb = new StringBuilder();
        // The loop reads whole pairs only, so a trailing odd digit is ignored.
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            // A non-hex pair throws NumberFormatException; each pair is 0..255 and is cast
            // straight to a char.
            int c = Integer.parseInt(digits.substring(i, i + 2), 16);
            if (c != 0) sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * 以唯一的文字参数填入命令
     *
     * @param name 参数名, 参数为空时报出
     */
    static String formatParam(String format, String name, Object[] args) {
        // The argument must be a String or the cast throws ClassCastException.
        String value = (String) checkParams(1, args)[0];
        // null and "" are both refused, before String.format can produce "null" or an empty
        // argument.
        if (TextUtils.isEmpty(value)) {
            throw new RuntimeException("参数为空 " + name);
        }
        return String.format(format, value);
    }

    /**
     * 设置类命令的回复: 含 "success" 且不含 "fail" 为成功
     */
    @SuppressWarnings("unchecked")
    static <V> V retStandardParse(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) throw new ParseException("命令没有返回", 0);
        // The match is case-sensitive, so "Success" alone gives false and "failed" counts as fail.
        // For example, "set success" returns true.
        return (V) Boolean.valueOf(reply.contains("success") && !reply.contains("fail"));
    }
}
