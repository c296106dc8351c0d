package com.dc.angry.base.task.demo._2;

/**
 * A task that hands its disposable to the await through onSubscribe.
 */
public interface ICancelableTask2<T> {
    void await(IAwait2<T> await);
}
