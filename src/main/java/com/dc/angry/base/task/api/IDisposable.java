package com.dc.angry.base.task.api;

/**
 * Cancels a running task. wrap links another disposable, whose meaning is up to the implementation.
 */
public interface IDisposable {
    void cancel();

    boolean isCanceled();

    void wrap(IDisposable disposable);
}
