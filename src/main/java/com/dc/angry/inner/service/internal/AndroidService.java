/*
 * Holds the Android application and current activity that callers pass in through initApplication
 * and initActivity, and gives access to them along with a lifecycle event bus. The nested
 * LifeCycle map keeps a listener list for each event type, and dispatch calls that list in
 * registration order. onStart hooks two listeners onto that bus to keep the background flag
 * current. getContext throws until initApplication has stored an application.
 */
package com.dc.angry.inner.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ServiceProvider(IAndroidService.class)
class AndroidService implements IAndroidService {

    private Application application;
    private Activity activity;
    private IAndroidLifeCycle lifeCycle = new LifeCycle();
    /**
     * Starts false and changes only through the listeners added in onStart, so it stays false
     * until an OnStop event is dispatched.
     */
    private boolean appInBackground;

    void onStart() {
        getLifeCycle().register(IAndroidLifeCycle.Type.OnStart, objects -> {
            appInBackground = false;
        });
        getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, objects -> {
            appInBackground = !AppUtils.isAppForeground();
        });
    }

    @Override
    public Context getContext() {
        return application.getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public IAndroidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    @Override
    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initApplication(Application application) {
        this.application = application;
    }

    @Override
    public String getPackageName() {
        // Gives an empty string, not null, until initActivity has supplied an activity.
        if (activity == null) {
            return "";
        }
        return activity.getPackageName();
    }

    @Override
    public boolean isAppInBackgroundNow() {
        return appInBackground;
    }

    /**
     * The map itself stores the listeners; a type's list is created on its first register.
     */
    private static class LifeCycle extends HashMap<IAndroidLifeCycle.Type, List<Action1<Object[]>>> implements IAndroidLifeCycle {
        @Override
        public void register(Type type, Action1<Object[]> listener) {
            List<Action1<Object[]>> listeners;
            if (containsKey(type)) {
                listeners = get(type);
            } else {
                listeners = new ArrayList<>();
                put(type, listeners);
            }
            // Duplicates are kept, so a listener registered twice runs twice per dispatch.
            listeners.add(listener);
        }

        @Override
        public void unregister(Type type, Action1<Object[]> listener) {
            if (containsKey(type)) {
                get(type).remove(listener);
            }
        }

        @Override
        public void dispatch(Type type, Object... param) {
            if (containsKey(type)) {
                for (Action1<Object[]> listener : get(type)) {
                    try {
                        listener.call(param);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                        Agl.d("lifeCycle dispatch " + type + " error");
                    }
                }
            }
        }
    }
}
