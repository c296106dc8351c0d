package com.dc.angry.base.task.demo._1;

/**
 * Receives the outcome of an ICancelableTask.
 */
public interface IAwait1<T> {
    void onSuccess(T data);

    void onError(Throwable e);
}
