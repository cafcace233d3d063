/*
 * Static helpers that turn a command's text reply into the value its caller casts to: a Boolean
 * for set commands, the base class's success value for commands that print nothing, and an
 * upper-case MAC found in a line. The constructor is protected, so the class can only be extended.
 */
package com.ralvivan.support.newonu.cmd.gather.typeB;

import android.text.TextUtils;

import com.ralvivan.support.newonu.cmd.util.BaseOnuTool;

import java.text.ParseException;
import java.util.Locale;

/**
 * 博通 ONU 回复的解析工具(B 与 B-Bosa 共用)
 */
public class BroadcomTool extends BaseOnuTool {
    /**
     * Six two-digit hex pairs joined by colons, in either case, such as aa:BB:01:23:cd:EF.
     */
    private static final String MAC = "[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}";

    protected BroadcomTool() {
    }

    /**
     * 设置类命令的回复: 含 "success" 且不含 "fail"(不分大小写)为成功
     */
    @SuppressWarnings("unchecked")
    public static <V> V retStandardParse(String reply) throws ParseException {
        if (TextUtils.isEmpty(reply)) throw new ParseException("命令没有返回", 0);
        String s = reply.toLowerCase(Locale.ENGLISH);
        // Lower-casing first makes the match case-blind: "Set SUCCESS" gives true, and "success
        // ... FAIL" gives false.
        return (V) Boolean.valueOf(s.contains("success") && !s.contains("fail"));
    }

    /**
     * 回复不带结果的设置命令(mdm setpv、testmode): 执行即为成功
     */
    public static <V> V retEmptyParse(String reply) {
        return retSuccess();
    }

    /**
     * @return 行中的 MAC, 大写, 以 ':' 分隔
     */
    public static String parseBaseMac(String line) throws ParseException {
        String mac = getPatternValue(line, "(" + MAC + ")");
        if (mac == null) throw new ParseException("没有 MAC: " + line, 0);
        return mac.toUpperCase(Locale.ENGLISH);
    }
}
