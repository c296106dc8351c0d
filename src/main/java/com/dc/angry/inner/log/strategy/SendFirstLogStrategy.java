/*
 * Uploads each log through the machine's gateway call and falls back to the local cache when any
 * step fails. The chain runs in order: a thread check, the upload, then a response check. A
 * StrategyException from either check, or an upload error, reaches handleSendError. That method
 * caches the log with writeLog and passes the error on.
 */
package com.dc.angry.inner.log.strategy;

import android.os.Looper;

import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.exception.StrategyException;
import com.dc.angry.inner.log.type.ILogMachine;
import com.dc.angry.utils.log.Agl;

public class SendFirstLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    public SendFirstLogStrategy(ILogMachine<T> machine) {
        super(machine);
    }

    @Override
    public <D> ITask<D> send(T info) {
        return Tasker.empty()
                .map(this::checkSendAllowed)
                .taskMap(l -> uploadLog(info, l))
                .map(r -> (D) checkResponse(r))
                .doOnError(e -> handleSendError(info, e))
                .toTask();
    }

    private Object checkSendAllowed(Object o) {
        // 打印发送日志的线程
        Agl.d("java crash log thread = " + Thread.currentThread() + ",  cureent thread is main thread = " + (Looper.myLooper() == Looper.getMainLooper()));

        // Logs of type "type_crash" are refused on the main thread. The exception sends them to
        // the cache instead of the network.
        if (machine.getTypeName().equals("type_crash")
                && Looper.myLooper() == Looper.getMainLooper()) {
            throw new StrategyException("send log failed");
        }
        return null;
    }

    private ITask<IGatewayService.GatewayRespondInfo> uploadLog(IBackendLogService.AbsLogInfo info, Object o) {
        return machine.callGateway(machine.formatTime(System.currentTimeMillis()), info);
    }

    private static Object checkResponse(IGatewayService.GatewayRespondInfo r) {
        // A response marked as unsuccessful counts as a failure too, so that log is also cached.
        if (!r.isSuccess()) {
            throw new StrategyException("send log failed");
        }
        return null;
    }

    /**
     * Caches first, then returns an error task so callers still see the failure.
     */
    private <R> ITask<R> handleSendError(IBackendLogService.AbsLogInfo info, Throwable e) {
        writeLog((T) info);
        return Tasker.error(e);
    }
}
