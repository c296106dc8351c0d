package com.dc.angry.base.task.older;

/**
 * Receives the outcome of an ITaskOld.
 */
public interface IAwaitOld<T> {
    void onSuccess(T data);

    void onError(Throwable e);
}
