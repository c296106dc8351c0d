/*
 * Static entry point for finding services. Every lookup reads the static dispatcher that
 * setupServiceDispatcher stores, so it must be installed before any findService call. Each
 * findService overload asks the dispatcher for a service manager, either by group or the default
 * one, then finds an implementation by interface class and path; the lookup runs inside
 * ExHandleUtils.xNullCall. getMsgHelper caches the error message helper behind a weak reference
 * and looks it up again once that reference has been cleared.
 */
package com.dc.angry.api.service;

import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.utils.common.ExHandleUtils;

import java.lang.ref.WeakReference;

public class ServiceFinderProxy {
    private static IDispatcherService dispatchService;
    private static WeakReference<IErrorMsgHelper> msgHelperWeakReference;

    public static IDispatcherService getServiceDispatcher() {
        return dispatchService;
    }

    public static void setupServiceDispatcher(IDispatcherService service) {
        dispatchService = service;
    }

    public static <T> T findService(String group, Class<T> tClass) {
        return findService(group, tClass, "");
    }

    public static <T> T findService(String group, Class<T> tClass, String path) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getServiceMgr(group).find(tClass, path));
    }

    public static <T> T findService(Class<T> tClass) {
        return findService(tClass, "");
    }

    public static <T> T findService(Class<T> tClass, String path) {
        return ExHandleUtils.xNullCall(() -> dispatchService.getServiceMgr().find(tClass, path));
    }

    public static IErrorMsgHelper getMsgHelper() {
        // The helper is looked up again both before the first call and after the garbage collector
        // clears the weak reference; if findService returns null, every later call repeats the
        // lookup.
        if (msgHelperWeakReference == null || msgHelperWeakReference.get() == null) {
            msgHelperWeakReference = new WeakReference<>(findService(IErrorMsgHelper.class));
        }
        return msgHelperWeakReference.get();
    }
}
