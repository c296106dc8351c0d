package com.dc.angry.inner.log.strategy;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.ITask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * A log type's policy for delivering records and for reading back cached ones.
 */
public interface ILogMachineStrategy<T extends IBackendLogService.AbsLogInfo> {

    /**
     * 发送或缓存 log
     *
     * @param info log 数据
     * @return task
     */
    <D> ITask<D> send(T info);

    /**
     * 读取 log 缓存文件
     *
     * @return file 和 list log，第一个是 file 引用，第二个是读取的内容行，第三个表示文件是否已读完
     */
    Iterator<Tuple3<File, List<String>, Boolean>> readLogs();
}
