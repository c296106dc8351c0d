/*
 * Hands out service holders, either the default one or one per module name, returned directly or
 * wrapped in a task for lazy retrieval.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.task.ITask;

/**
 * interface dispatcher service
 */
public interface IDispatcherService {
    IServiceHolder getServiceMgr();

    IServiceHolder getServiceMgr(String module);

    ITask<IServiceHolder> getServiceMgrByLazy();

    ITask<IServiceHolder> getServiceMgrByLazy(String module);
}
