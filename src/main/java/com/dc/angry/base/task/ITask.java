package com.dc.angry.base.task;

/**
 * A unit of asynchronous work; awaiting it hands the result or the error to the await.
 */
public interface ITask<T> {
    void await(IAwait<T> await);
}
