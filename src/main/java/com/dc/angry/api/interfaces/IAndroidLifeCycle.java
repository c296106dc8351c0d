package com.dc.angry.api.interfaces;

import com.dc.angry.base.arch.action.Action1;

/**
 * Forwards the host's Android lifecycle events to registered listeners, with the event's
 * arguments.
 */
public interface IAndroidLifeCycle {

    enum Type {
        OnApplicationCreate,
        OnCreate,
        OnStart,
        OnRestart,
        OnResume,
        OnPause,
        OnStop,
        OnDestroy,
        OnNewIntent,
        OnKeyDown,
        OnKeyUp,
        OnActivityResult,
        onRequestPermissionsResult
    }

    void register(Type type, Action1<Object[]> listener);

    void unregister(Type type, Action1<Object[]> listener);

    /**
     * Every listener registered for type receives param as one Object array, in the event's own
     * argument order.
     */
    void dispatch(Type type, Object... param);
}
