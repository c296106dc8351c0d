package com.dc.angry.base.task.demo._2;

import com.dc.angry.base.task.api.IDisposable;

/**
 * Receives the outcome of an ICancelableTask2, and its disposable before that.
 */
public interface IAwait2<T> {
    void onSuccess(T data);

    void onError(Throwable e);

    void onSubscribe(IDisposable disposable);
}
