package com.dc.angry.utils.common;

import android.os.Environment;

/**
 * SD卡工具类
 */
public final class SDCardUtils {

    private SDCardUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when the primary external storage is mounted read-write.
     */
    public static boolean isSDCardEnableByEnvironment() {
        // A read-only mount has a different state, so it gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The absolute path of the primary external storage, without a trailing separator, or ""
     * when it is not mounted.
     */
    public static String getSDCardPathByEnvironment() {
        // The mount state is checked first, so an unmounted card never yields a path.
        if (isSDCardEnableByEnvironment()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }
}
