package com.velrevex.iexuetang.xxmskt.utils;

import java.util.regex.Pattern;

public final class StringUtil {

    /**
     * Splits on the separator taken literally, not as a pattern.
     */
    public static String[] split(String source, String separator) {
        return source.split(Pattern.quote(separator));
    }
}
