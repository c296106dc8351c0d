package com.dc.angry.utils.common;

import android.content.pm.PackageManager;

/**
 * 权限工具类
 */
public final class PermissionUtils {

    private PermissionUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when every one of the permissions is granted to this app.
     */
    public static boolean isGranted(String... permissions) {
        // With no permissions passed, the loop never runs and the answer is true.
        for (String permission : permissions) {
            if (Utils.getApp().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
