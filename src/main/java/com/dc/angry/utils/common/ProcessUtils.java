/*
 * Finds the name of the current process. On Android P and newer it asks the platform directly;
 * otherwise it matches this process id against ActivityManager's list of running processes.
 */
package com.dc.angry.utils.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 进程工具类
 */
public final class ProcessUtils {

    private ProcessUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The name of the process this code runs in, or "" when it cannot be found.
     */
    public static String getCurrentProcessName() {
        // Application.getProcessName exists only from API 28. A null from it falls back to the
        // scan below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null) return name;
        }
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return "";
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // A null list, or no entry with this pid, yields "" rather than null.
        if (infos == null) return "";
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }
}
