package com.dc.angry.base.task.older;

/**
 * A task of the older chain; awaiting it hands the result or the error to the await.
 */
public interface ITaskOld<T> {
    void await(IAwaitOld<T> await);
}
