package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

/**
 * Logs from the engine: plain messages go to the console, crashes to the crash log machine.
 */
@ServiceProvider(IEngineLogService.class)
public class EngineLogService implements IEngineLogService {

    /**
     * Printed as given, with no formatting, so a % in the text is kept.
     */
    @Override
    public void log(String msg) {
        Agl.d(msg);
    }

    /**
     * The title becomes the crash source; an empty title keeps the default "sdk.android".
     */
    @Override
    public void logCrash(String title, String msg) {
        IBackendLogService.CrashLogInfo info = new IBackendLogService.CrashLogInfo();
        info.stack_msg = msg;
        if (!TextUtils.isEmpty(title)) {
            info.crash_type_from = title;
        }
        // Without a backend log service the crash is dropped.
        IBackendLogService backendLog = ServiceFinderProxy.findService(IBackendLogService.class);
        if (backendLog != null) {
            // The outcome goes to a stub, so nothing is reported back to the engine.
            backendLog.dumpCrash(info).await(new Tasker.StubAwait<>());
        }
    }
}
