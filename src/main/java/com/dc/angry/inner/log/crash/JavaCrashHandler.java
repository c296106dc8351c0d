package com.dc.angry.inner.log.crash;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.Tasker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

/**
 * Default uncaught-exception handler: hands the stack to the backend log service as a crash log,
 * then passes the exception on to the handler it replaced.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * One instance only, so the identity check in initialize finds it.
     */
    private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    private JavaCrashHandler() {
    }

    public static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A second call keeps the first chain, so the handler never passes exceptions to itself.
     */
    public void initialize() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == this) {
            return;
        }
        // Null when no default handler was set; then the exception is not passed on.
        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            IBackendLogService.CrashLogInfo info = new IBackendLogService.CrashLogInfo();
            StringWriter writer = new StringWriter();
            // Full stack text, including causes, as printStackTrace writes it.
            throwable.printStackTrace(new PrintWriter(writer));
            info.stack_msg = writer.toString();
            // Null when no backend log service is registered; the crash is then only passed on.
            IBackendLogService backendLog = ServiceFinderProxy.findService(IBackendLogService.class);
            if (backendLog != null) {
                // Waits until the record is sent or, failing that, written to disk, since the
                // replaced handler may end the process.
                CountDownLatch done = new CountDownLatch(1);
                backendLog.dumpCrash(info).await(new Tasker.StubAwait<Unit>() {
                    @Override
                    public void onSuccess(Unit value) {
                        done.countDown();
                    }

                    @Override
                    public void onError(Throwable error) {
                        done.countDown();
                    }
                });
                done.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the finally block still passes the exception on.
            Thread.currentThread().interrupt();
        } finally {
            // The replaced handler still gets the exception, even if recording it failed.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
