package com.dc.angry.utils.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Holds the Application for the utilities that need a Context. AngryApplication calls init first
 * thing in attachBaseContext; getApp returns null before that.
 */
public final class Utils {

    /**
     * Holds the application for the life of the process.
     */
    private static Application sApp;

    private Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void init(Application app) {
        // A later call replaces the stored application.
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }

    /**
     * True when the app is built debuggable (android:debuggable in the manifest).
     */
    public static boolean isDebugMode() {
        // Throws NullPointerException before init, because sApp is still null.
        return (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
