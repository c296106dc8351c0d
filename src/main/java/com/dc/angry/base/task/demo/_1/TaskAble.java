/*
 * Builds lazy, cancelable task chains: a static factory makes a value-less root task, and each
 * operator wraps the previous step's task, so awaiting the last task awaits every step back to the
 * root and values then flow forward through awaiters. All steps from one root share one
 * Disposable; once it is canceled, no step starts a run and pending results are dropped.
 */
package com.dc.angry.base.task.demo._1;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

public class TaskAble<T> {
    private ICancelableTask<T> base;
    /**
     * Shared by every step derived from one init call, because create copies it instead of making
     * a new one, so canceling it stops the whole chain.
     */
    private IDisposable disposable;

    private TaskAble() {}

    public static <T> TaskAble<T> empty() {
        return init();
    }

    public static <T> TaskAble<T> just(T data) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(data)
        );
    }

    /**
     * func is called on each run of the chain rather than here, and an Exception it throws reaches
     * RootTask's catch and is delivered as onError.
     */
    public static <T> TaskAble<T> just(Func0<T> func) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(func.call())
        );
    }

    public static TaskAble<Void> error() {
        return init().create(
                (v, awaiter) -> awaiter.onError(new RuntimeException("just error"))
        );
    }

    public static <T> TaskAble<T> success(T data) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(data)
        );
    }

    public <OUT> TaskAble<OUT> map(Func1<OUT, T> func) {
        return create(
                (v, awaiter) -> awaiter.onSuccess(func.call(v))
        );
    }

    /**
     * The inner task is guarded by this chain's disposable, and the IDisposable it returns is then
     * wrapped so its cancel state follows this chain; the wrap runs only after the inner await
     * returns.
     */
    public <OUT> TaskAble<OUT> taskMap(Func1<ICancelableTask<OUT>, T> func) {
        return create(
                (v, awaiter) -> func.call(v)
                        .await(
                                newAwait(
                                        disposable,
                                        awaiter::onSuccess,
                                        awaiter::onError
                                )
                        ).wrap(disposable)
        );
    }

    /**
     * Both values and errors are re-posted through the handler, so every later step and the final
     * awaiter run on its sub thread.
     */
    public TaskAble<T> runOnSubThread(ITaskThreadHandler implement) {
        return create(
                (v, awaiter) -> implement.handleInSubThread(() -> awaiter.onSuccess(v)),
                (e, awaiter) -> implement.handleInSubThread(() -> awaiter.onError(e))
        );
    }

    public TaskAble<T> runOnMainThread(ITaskThreadHandler implement) {
        return create(
                (v, awaiter) -> implement.handleInMainThread(() -> awaiter.onSuccess(v)),
                (e, awaiter) -> implement.handleInMainThread(() -> awaiter.onError(e))
        );
    }

    public ICancelableTask<T> toTask() {
        return base;
    }

    /**
     * Callbacks arriving after cancel are dropped, so a canceled run gives the downstream awaiter
     * neither success nor error.
     */
    private static <T> IAwait1<T> newAwait(IDisposable disposable, Action1<T> success, Action1<Throwable> error) {
        return new IAwait1<T>() {
            @Override
            public void onSuccess(T data) {
                if (disposable.isCanceled()) return;
                success.call(data);
            }

            @Override
            public void onError(Throwable e) {
                if (disposable.isCanceled()) return;
                error.call(e);
            }
        };
    }

    private <OUT> TaskAble<OUT> create(Action2<T, IAwait1<OUT>> callback) {
        return create(callback, (e, a) -> a.onError(e));
    }

    private <OUT> TaskAble<OUT> create(Action2<T, IAwait1<OUT>> success, Action2<Throwable, IAwait1<OUT>> error) {
        TaskAble<T> self = this;
        ICancelableTask<OUT> task = await -> {
            // Checked before upstream is awaited, so awaiting a canceled chain does no work and
            // just returns the disposable.
            if (!self.disposable.isCanceled()) {
                self.base.await(
                        newAwait(
                                self.disposable,
                                data -> success.call(data, await),
                                e -> error.call(e, await)
                        )
                );
            }
            return self.disposable;
        };

        TaskAble<OUT> result = new TaskAble<>();
        result.base = task;
        result.disposable = disposable;
        return result;
    }

    private static <T> TaskAble<T> init() {
        TaskAble<T> result = new TaskAble<>();
        result.disposable = new Disposable();
        result.base = new RootTask<>(result.disposable);
        return result;
    }

    private static class Disposable implements IDisposable {
        private boolean canceled = false;
        private IDisposable base = this;

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            // After wrap, the wrapped disposable's state is reported instead of this object's own
            // flag.
            if (base == this) return canceled;
            return base.isCanceled();
        }

        @Override
        public void wrap(IDisposable base) {
            this.base = base;
        }
    }

    private static class RootTask<T> implements ICancelableTask<T> {
        private IDisposable disposable;

        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public IDisposable await(IAwait1<T> await) {
            if (!disposable.isCanceled()) {
                try {
                    // The root has no value, so null starts the chain; when every step runs on
                    // this thread, an Exception thrown by any later step unwinds to this catch and
                    // is sent down the error path.
                    await.onSuccess(null);
                } catch (Exception e) {
                    await.onError(e);
                }
            }
            return disposable;
        }
    }
}
