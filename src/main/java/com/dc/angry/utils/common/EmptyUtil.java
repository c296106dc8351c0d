/*
 * Null-or-zero-length check for byte arrays, in a class that cannot be instantiated.
 */
package com.dc.angry.utils.common;

/**
 * 判空工具类
 */
public final class EmptyUtil {

    private EmptyUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
