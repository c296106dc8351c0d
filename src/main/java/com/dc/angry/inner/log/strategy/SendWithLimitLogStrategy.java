/*
 * A strategy whose send returns null instead of a task. Reading cached logs comes from the base
 * class.
 */
package com.dc.angry.inner.log.strategy;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.inner.log.type.ILogMachine;

public class SendWithLimitLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    SendWithLimitLogStrategy(ILogMachine<T> machine) {
        super(machine);
    }

    @Override
    public <D> ITask<D> send(T info) {
        return null;
    }
}
