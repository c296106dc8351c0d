// Stand-in for the Facebook SDK (com.facebook.FacebookSdk), which is not available on this host:
// a plain holder of the SDK settings. Only the members FacebookService calls are here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void sdkInitialize(Context context) {
        // Only the application context is kept here, while the Facebook SDK also runs its own
        // setup.
        applicationContext = context.getApplicationContext();
    }
}
