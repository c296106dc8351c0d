package com.dc.angry.utils.common;

import java.util.Locale;

/**
 * 转换工具类
 */
public final class ConvertUtils {

    private ConvertUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Null becomes "", any other string is returned as is.
     */
    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Parses a decimal int; null or text that is not a number gives 0.
     */
    public static int s2i(String s) {
        if (s == null) return 0;
        try {
            // Trimmed, so " 42 " gives 42. Values beyond the int range, such as "3000000000", give
            // 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Turns a package language code into the form AIHelp takes: the language lower-case and the
     * region upper-case, joined by '_', e.g. "zh-tw" gives "zh_TW" and "en" stays "en".
     */
    public static String toAiHelpLanguage(String lang) {
        if (lang == null) return "";
        // Limit 2 splits only at the first separator; e.g. "zh-hant-tw" gives "zh_HANT-TW".
        String[] parts = lang.split("[-_]", 2);
        // A trailing separator, as in "en-", gives "en".
        if (parts.length < 2 || parts[1].isEmpty()) {
            return parts[0].toLowerCase(Locale.US);
        }
        return parts[0].toLowerCase(Locale.US) + "_" + parts[1].toUpperCase(Locale.US);
    }
}
