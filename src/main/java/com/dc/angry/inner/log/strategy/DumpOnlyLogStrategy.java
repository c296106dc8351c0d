/*
 * Stores every log only in the local cache through writeLog and never uploads. The task it returns
 * yields null.
 */
package com.dc.angry.inner.log.strategy;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.type.ILogMachine;

public class DumpOnlyLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    public DumpOnlyLogStrategy(ILogMachine<T> machine) {
        super(machine);
    }

    @Override
    public <D> ITask<D> send(T info) {
        // The cast to D is unchecked, but dumpInfo always returns null.
        return Tasker.<D>just(() -> (D) dumpInfo(info))
                .toTask();
    }

    private Object dumpInfo(IBackendLogService.AbsLogInfo info) {
        writeLog((T) info);
        return null;
    }
}
