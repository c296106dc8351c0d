// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), ad attribution. There is no
// AppsFlyer server on this host: started apps and tracked events are written to the Android log
// (tag "AppsFlyer"). Holds the members AppsFlyerMonitorService calls and the package members that
// src/main/java/com/appsflyer/AppsFlyerLib$3.java uses (their names are the SDK's obfuscated
// ones). This class must not declare anonymous classes: AppsFlyerLib$3 is taken by that file.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS_NAME = "appsflyer-data";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /**
     * The conversion listener given to init; null when none was given.
     */
    static AppsFlyerConversionListener ˏॱ;

    private String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        ˏॱ = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    /**
     * Hands attribution data to the conversion listener, if one was given.
     */
    static void access$10500(Map<String, String> attributionData) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attributionData);
        }
    }

    /**
     * Keeps a value in the SDK's preferences.
     */
    static void access$7700(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
