package com.dc.angry.utils.common;

import com.alibaba.fastjson.JSON;

import java.util.IllegalFormatException;

/**
 * 字符串工具类
 */
public final class StringUtils {

    private StringUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when the text is a JSON object, as the callers parse it with JSON.parseObject.
     */
    public static boolean isValidJson(String text) {
        // Arrays and plain values count as invalid. null is rejected here before fastjson sees it.
        return text != null && JSON.isValidObject(text);
    }

    /**
     * String.format of the message with the args. With no args the message is returned unchanged,
     * so a literal '%' is kept; when the args do not fit the pattern, the message is returned
     * unchanged as well.
     */
    public static String formatSafely(String message, Object... args) {
        // A null args array counts the same as no args.
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }
}
