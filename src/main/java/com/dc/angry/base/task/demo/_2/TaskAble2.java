/*
 * Builds lazy, cancelable task chains in which each operator wraps the previous step's task, so
 * awaiting the last task runs every step back to a value-less root and passes results forward
 * through awaiters. Steps from one root share one Disposable that gates both starting a run and
 * delivering results. A task exported by toTask first hands that disposable to its awaiter through
 * onSubscribe, which lets an outer chain awaiting it link the two cancel states before the inner
 * chain starts.
 */
package com.dc.angry.base.task.demo._2;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

public class TaskAble2<T> {
    private ICancelableTask2<T> base;
    private IDisposable disposable;

    private TaskAble2() {}

    public static <T> TaskAble2<T> empty() {
        return init();
    }

    public static <T> TaskAble2<T> just(T data) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(data)
        );
    }

    /**
     * func is called on each run of the chain, not here, and an Exception it throws reaches
     * RootTask's catch and goes out as onError.
     */
    public static <T> TaskAble2<T> just(Func0<T> func) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(func.call())
        );
    }

    public static TaskAble2<Void> error() {
        return init().create(
                (v, awaiter) -> awaiter.onError(new RuntimeException("just error"))
        );
    }

    public static <T> TaskAble2<T> success(T data) {
        return init().create(
                (v, awaiter) -> awaiter.onSuccess(data)
        );
    }

    public <OUT> TaskAble2<OUT> map(Func1<OUT, T> func) {
        return create(
                (v, awaiter) -> awaiter.onSuccess(func.call(v))
        );
    }

    /**
     * If the inner task calls onSubscribe, newAwait wraps the offered disposable so it reports
     * this chain's cancel state; a task from toTask does this before its chain starts.
     */
    public <OUT> TaskAble2<OUT> taskMap(Func1<ICancelableTask2<OUT>, T> func) {
        return create(
                (v, awaiter) -> func.call(v)
                        .await(
                                newAwait(
                                        disposable,
                                        awaiter::onSuccess,
                                        awaiter::onError
                                )
                        )
        );
    }

    /**
     * Values and errors are both re-posted through the handler, so every later step and the final
     * awaiter run on its sub thread.
     */
    public TaskAble2<T> runOnSubThread(ITaskThreadHandler implement) {
        return create(
                (v, awaiter) -> implement.handleInSubThread(() -> awaiter.onSuccess(v)),
                (e, awaiter) -> implement.handleInSubThread(() -> awaiter.onError(e))
        );
    }

    public TaskAble2<T> runOnMainThread(ITaskThreadHandler implement) {
        return create(
                (v, awaiter) -> implement.handleInMainThread(() -> awaiter.onSuccess(v)),
                (e, awaiter) -> implement.handleInMainThread(() -> awaiter.onError(e))
        );
    }

    public ICancelableTask2<T> toTask() {
        // onSubscribe comes before base is awaited, so the awaiter holds the shared disposable,
        // and can cancel or wrap it, before any step runs.
        TaskAble2<T> self = this;
        return await -> {
            await.onSubscribe(self.disposable);
            self.base.await(await);
        };
    }

    private static <T> IAwait2<T> newAwait(IDisposable disposable, Action1<T> success, Action1<Throwable> error) {
        return new IAwait2<T>() {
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

            @Override
            public void onSubscribe(IDisposable r) {
                // From now on r's isCanceled follows this awaiter's disposable and r's own flag no
                // longer counts.
                r.wrap(disposable);
            }
        };
    }

    private <OUT> TaskAble2<OUT> create(Action2<T, IAwait2<OUT>> callback) {
        return create(callback, (e, a) -> a.onError(e));
    }

    private <OUT> TaskAble2<OUT> create(Action2<T, IAwait2<OUT>> success, Action2<Throwable, IAwait2<OUT>> error) {
        TaskAble2<T> self = this;
        ICancelableTask2<OUT> task = await -> {
            // Checked before upstream is awaited, so a canceled chain starts no work.
            if (!self.disposable.isCanceled()) {
                self.base.await(
                        newAwait(
                                self.disposable,
                                data -> success.call(data, await),
                                e -> error.call(e, await)
                        )
                );
            }
        };

        TaskAble2<OUT> result = new TaskAble2<>();
        result.base = task;
        // The disposable is copied, not renewed, so one cancel stops every step of the chain.
        result.disposable = disposable;
        return result;
    }

    private static <T> TaskAble2<T> init() {
        TaskAble2<T> result = new TaskAble2<>();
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
            // The own flag decides only until wrap is called; afterwards the wrapped disposable
            // decides.
            if (base == this) return canceled;
            return base.isCanceled();
        }

        @Override
        public void wrap(IDisposable base) {
            this.base = base;
        }
    }

    private static class RootTask<T> implements ICancelableTask2<T> {
        private IDisposable disposable;

        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void await(IAwait2<T> await) {
            if (!disposable.isCanceled()) {
                try {
                    // The root has no value, so null starts the chain; when all steps run on this
                    // thread, an Exception thrown further down unwinds to this catch and goes out
                    // as onError.
                    await.onSuccess(null);
                } catch (Exception e) {
                    await.onError(e);
                }
            }
        }
    }
}
