/*
 * Declares access to the Android context, activity and application, their initialisation, the
 * package name, whether the app is in the background, and its lifecycle hooks.
 */
package com.dc.angry.api.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;

public interface IAndroidService {
    Context getContext();

    Activity getActivity();

    Application getApplication();

    void initActivity(Activity activity);

    void initApplication(Application application);

    String getPackageName();


    boolean isAppInBackgroundNow();

    IAndroidLifeCycle getLifeCycle();
}
