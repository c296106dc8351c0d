package com.dc.angry.base.task;

import com.dc.angry.base.task.api.IDisposable;

/**
 * Receives the outcome of an ITask. onSubscribe hands over the disposable that cancels the work.
 */
public interface IAwait<T> {
    void onSuccess(T value);

    void onError(Throwable error);

    /**
     * Keep the disposable to cancel the work later.
     */
    void onSubscribe(IDisposable disposable);
}
