package com.dc.angry.base.task.older;

/**
 * Root of a TaskerOld chain. Awaiting only stores the await, replacing any earlier one; each
 * dispatch() then emits null to it, so dispatching again reruns the chain.
 */
class Source<T> implements ITaskOld<T> {

    private IAwaitOld<T> await;

    @Override
    public void await(IAwaitOld<T> await) {
        this.await = await;
    }

    /**
     * Does nothing until something has awaited this source.
     */
    void dispatch() {
        IAwaitOld<T> await = this.await;
        if (await != null) {
            // The value is always null, so the first step must ignore its input.
            await.onSuccess(null);
        }
    }
}
