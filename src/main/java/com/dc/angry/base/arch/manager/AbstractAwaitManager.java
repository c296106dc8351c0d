/*
 * Holds at most one pending IAwait and completes it once. push replaces the pending await, first
 * failing any previous one with makeException(). withSuccess and withError clear the slot before
 * completing, so a second completion call finds null and returns silently.
 */
package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

public abstract class AbstractAwaitManager<T> {
    private IAwait<T> mPayAwait;
    private Object tag;

    public void push(IAwait<T> mPayAwait) {
        if (this.mPayAwait != null)
            this.mPayAwait.onError(makeException());
        this.mPayAwait = mPayAwait;
    }

    /**
     * Clearing before returning guarantees each pushed await is completed at most once.
     */
    private IAwait<T> take() {
        IAwait<T> r = mPayAwait;

        mPayAwait = null;

        return r;
    }

    public abstract Throwable makeException();

    public void withSuccess(T value) {
        IAwait<T> mAwait = this.take();

        if (mAwait == null)
            return;

        mAwait.onSuccess(value);
    }

    public void withError(Throwable cause) {
        IAwait<T> mAwait = this.take();

        if (mAwait == null)
            return;

        mAwait.onError(cause);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
