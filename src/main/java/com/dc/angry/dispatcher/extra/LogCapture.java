/*
 * Sends crash and code-error reports to the Android log and, when the backend log service can be
 * found, to that service as well. Event, push and network logging do nothing.
 */
package com.dc.angry.dispatcher.extra;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.log.api.ILogCapture;

import org.jetbrains.annotations.NotNull;

public class LogCapture implements ILogCapture {

    private IBackendLogService backendLog;

    @Override
    public void logEvent(@NotNull String message, @NotNull Object... args) {
//stub
    }

    @Override
    public void logCrash(String crash_type_from, @NotNull String message, @NotNull Object... args) {
        IBackendLogService.CrashLogInfo info = new IBackendLogService.CrashLogInfo();
        info.stack_msg = StringUtils.formatSafely(message, args);
        // An empty source leaves whatever crash_type_from the new info object starts with.
        if (!TextUtils.isEmpty(crash_type_from)) {
            info.crash_type_from = crash_type_from;
        }
        Agl.e(info.stack_msg);
        if (getBackendLog() != null) {
            // The crash report task is awaited with a stub callback, while dumpCode below is
            // called without awaiting.
            getBackendLog().dumpCrash(info)
                    .await(new Tasker.StubAwait<>());
        }

    }

    @Override
    public void logCode(@NotNull String message, @NotNull Object... args) {
        IBackendLogService.CodeLogInfo info = new IBackendLogService.CodeLogInfo();
        info.bad_code = StringUtils.formatSafely(message, args);

        Agl.w(info.bad_code);
        if (getBackendLog() != null) {
            getBackendLog().dumpCode(info);
        }
    }

    @Override
    public void logPush(@NotNull String message, @NotNull Object... args) {
//stub
    }

    @Override
    public void logNetwork(@NotNull String message, @NotNull Object... args) {
//stub
    }

    /**
     * A failed lookup is tried again on every call, since null is not cached.
     */
    private IBackendLogService getBackendLog() {
        if (this.backendLog == null) {
            backendLog = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return backendLog;
    }
}
