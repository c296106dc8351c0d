package com.dc.angry.base.task.demo._1;

import com.dc.angry.base.task.api.IDisposable;

/**
 * A task whose await returns the disposable that cancels it.
 */
public interface ICancelableTask<T> {
    IDisposable await(IAwait1<T> await);
}
