/*
 * Static helpers that read facts about the running app from the Application returned by
 * Utils.getApp(): its package name, version name and ApplicationInfo, and whether a process of the
 * package is in the foreground. The private constructor throws, so the class cannot be
 * instantiated, not even by reflection.
 */
package com.dc.angry.utils.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用信息工具类
 */
public final class AppUtils {

    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * True when a process of this package runs with foreground importance.
     */
    public static boolean isAppForeground() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // Both a missing ActivityManager and a null process list count as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) return false;
        String packageName = getAppPackageName();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // The process name must equal the package name exactly, so a process named like
            // "pkg:remote" never counts, even when it is in the foreground.
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    /**
     * The versionName of this package, or "" when the package manager does not know it.
     */
    public static String getAppVersionName() {
        try {
            String name = Utils.getApp().getPackageManager().getPackageInfo(getAppPackageName(), 0).versionName;
            // A package can have a null versionName; it is returned as "" so callers never get
            // null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static ApplicationInfo getApplicationInfo() {
        return Utils.getApp().getApplicationInfo();
    }
}
