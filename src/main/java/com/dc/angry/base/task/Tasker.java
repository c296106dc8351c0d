/*
 * Builds chains of asynchronous steps that can be retried, repeated and cancelled. A chain starts
 * at init(), which creates a shared Disposable and a RootTask that serves as both the first task
 * and the dispatcher. Each operator wraps the previous base task in a new ITask and returns a new
 * Tasker that shares the same dispatcher and disposable. Nothing runs until await or toTask is
 * subscribed. The RootTask then emits null down the chain, and retry or repeat operators call
 * dispatch again to re-run the whole chain from the root. Per-run version counters stop a callback
 * from firing twice within one run.
 */
package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.task.api.ICancel;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

import org.jetbrains.annotations.NotNull;

public class Tasker<T> {

    /**
     * The root of the chain, shared by every Tasker derived from the same init() call, so retry
     * and repeat operators can restart from the top and read the run counters.
     */
    private RootTask<?> dispatcher;
    /**
     * Cancellation state checked before each step runs; the ICancel overload of create replaces it
     * with a new Disposable that wraps the previous one.
     */
    private IDisposable disposable;
    /**
     * The task whose result feeds the next operator added to this Tasker.
     */
    private ITask<T> base;


    public static <T> Tasker<T> empty() {
        return init();
    }

    public static <T> Tasker<T> from(ITask<T> task) {
        // The root emits null, which is ignored, so the given task becomes the first real step of
        // the chain.
        return Tasker.<T>init().taskMap(unused -> task);
    }

    public static <T> Tasker<T> from(Func0<ITask<T>> task) {
        return Tasker.<T>init().taskMap(unused -> task.call());
    }

    public static <T> Tasker<T> from(ITask<T> task, Action1<T> taskInFinal, Action1<Throwable> taskErrorInFinal) {
        return Tasker.<T>init().taskMap(unused -> task, taskInFinal, taskErrorInFinal);
    }

    public static <T> Tasker<T> just(T value) {
        return Tasker.<T>init().create((unused, await) -> await.onSuccess(value));
    }

    public static <T> Tasker<T> just(Func0<T> value) {
        // The supplier is called each time the root dispatches, so a retry or repeat recomputes
        // the value instead of reusing it.
        return Tasker.<T>init().create((unused, await) -> await.onSuccess(value.call()));
    }

    public static <T> ITask<T> error(Throwable error) {
        return Tasker.<T>init().<T>create((unused, await) -> await.onError(error)).toTask();
    }

    public static <T> ITask<T> success(T value) {
        return Tasker.<T>init().<T>create((unused, await) -> await.onSuccess(value)).toTask();
    }

    public <OUT> Tasker<OUT> detect(Func2<OUT, T, Boolean> mapper) {
        return create(((src, await) -> {
            // True on any run after the first; for example, the first dispatch leaves the retry
            // version at 0 (false), and a retry raises it to 1 (true).
            Boolean isRepeated = dispatcher.isRepeated();
            await.onSuccess(mapper.call(src, isRepeated));
        }));
    }

    public <OUT> Tasker<OUT> map(Func1<OUT, T> mapper) {
        return create(((src, await) -> await.onSuccess(mapper.call(src))));
    }

    public <OUT> Tasker<OUT> toError(Throwable error) {
        return create(((src, await) -> await.onError(error)));
    }

    public <OUT> Tasker<OUT> hookMap(Action2<T, IAwait<OUT>> handle) {
        return create(handle);
    }

    public <OUT> Tasker<OUT> hookMap(Action3<T, IAwait<OUT>, ICancel> mapper) {
        return create(mapper);
    }

    public <OUT> Tasker<OUT> taskMap(Func1<ITask<OUT>, T> mapper) {
        return taskMap(mapper, null, null);
    }

    public <OUT> Tasker<OUT> taskMap(Func1<ITask<OUT>, T> mapper,
                                     Action1<OUT> taskInFinal,
                                     Action1<Throwable> taskErrorInFinal) {
        // The mapped task is subscribed with an await tied to this chain's dispatcher and
        // disposable, so its result is subject to the same cancellation and once-per-run rules;
        // the optional final actions run after the downstream has been notified.
        return create(((src, await) -> mapper.call(src).await(newAwait(dispatcher, disposable, success -> {
            //executed after the onSuccess is executed
            await.onSuccess(success);
            easyTry(success, taskInFinal, null);
        }, error -> {
            //Executed after onError is executed
            await.onError(error);
            easyTry(error, taskErrorInFinal, null);
        }))));
    }

    public Tasker<T> runOnSubThread(ITaskThreadHandler runOnHandler) {
        // Both success and error are handed to the handler, so downstream steps run on the sub
        // thread whichever way the previous step ended.
        return create(((src, await) -> runOnHandler.handleInSubThread(() -> await.onSuccess(src))),
                ((error, await) -> runOnHandler.handleInSubThread(() -> await.onError(error))));
    }

    public Tasker<T> runOnMainThread(ITaskThreadHandler runOnHandler) {
        return create(((src, await) -> runOnHandler.handleInMainThread(() -> await.onSuccess(src))),
                ((error, await) -> runOnHandler.handleInMainThread(() -> await.onError(error))));
    }

    public ITask<T> toTask() {
        // The downstream receives the current disposable before the chain starts, so it can cancel
        // the chain at any point.
        return await -> {
            await.onSubscribe(disposable);
            base.await(await);
        };
    }

    public <O> Tasker<T> retryWhen(Func1<ITask<O>, Throwable> mapper) {
        // Successes pass through. On error, the mapper's task decides: its success re-dispatches
        // the root and re-runs the chain, while its error ends the chain.
        return create(((src, await) -> await.onSuccess(src)),
                ((mValue, await) -> safeCall(mapper, mValue, ((unused) -> dispatcher.dispatch()), await::onError, await)));
    }

    public <O> Tasker<T> retryWhen(Func2<ITask<O>, Throwable, Integer> mapper) {
        // The mapper receives the current retry version; on the first run's error this is 0, after
        // one retry it is 1, which lets the mapper limit how many times it retries.
        return create(((src, await) -> await.onSuccess(src)),
                ((mValue, await) -> safeCall(mapper, mValue, dispatcher.getRetryVersion(),
                        ((unused) -> dispatcher.dispatch()), await::onError, await)));
    }

    public <ANY> Tasker<T> repeatWithReset(Func1<ITask<ANY>, T> mapper) {
        // Resetting first makes the next dispatch start again at retry version 0 under a new reset
        // version, so retry counts restart while isRepeated stays true.
        return create(((src, await) -> safeCall(mapper, src, o -> {
            dispatcher.reset();
            dispatcher.dispatch();
        }, await::onError, await)));
    }

    public <ANY> Tasker<T> repeatWhen(Func1<ITask<ANY>, T> mapper) {
        return create(((src, await) -> safeCall(mapper, src, ((unused) -> dispatcher.dispatch()), await::onError, await)));
    }

    public <ANY> Tasker<T> repeatWhen(Func2<ITask<ANY>, T, Integer> mapper) {
        return create(((src, await) -> safeCall(mapper, src, dispatcher.getRetryVersion(),
                ((unused) -> dispatcher.dispatch()), await::onError, await)));
    }

    public <E extends Throwable> Tasker<T> doOnError(Class<E> clazz, Func1<ITask<T>, E> mapper) {
        return create(((src, await) -> await.onSuccess(src)), (error, await) -> {
            // Only errors whose class is clazz or a subclass of it are recovered; a task returned
            // by the mapper can turn such an error back into a success, and all other errors pass
            // through unchanged.
            if (clazz.isAssignableFrom(error.getClass())) {
                safeCall(mapper, (E) error, await::onSuccess, await::onError, await);
            } else {
                await.onError(error);
            }
        });
    }

    public Tasker<T> doOnError(Func1<ITask<T>, Throwable> mapper) {
        return create(((src, await) -> await.onSuccess(src)), (error, await) ->
                safeCall(mapper, error, await::onSuccess, await::onError, await));
    }

    /**
     * Runs the mapper and subscribes to its task; an exception thrown while building or
     * subscribing is sent to the outer await rather than escaping the chain.
     */
    private <O, I> void safeCall(Func1<ITask<O>, I> mapper,
                                 I mValue,
                                 Action1<O> next,
                                 Action1<Throwable> error,
                                 IAwait<?> await) {
        try {
            mapper.call(mValue).await(newAwait(dispatcher, disposable, next, error));
        } catch (Throwable e) {
            await.onError(e);
        }
    }

    private <O, I> void safeCall(Func2<ITask<O>, I, Integer> mapper,
                                 I mValue,
                                 int retryVersion,
                                 Action1<O> next,
                                 Action1<Throwable> error,
                                 IAwait<?> await) {
        try {
            mapper.call(mValue, retryVersion).await(newAwait(dispatcher, disposable, next, error));
        } catch (Throwable e) {
            await.onError(e);
        }
    }

    /**
     * Chains a new Disposable in front of the current one, so cancelling the chain also fires the
     * returned ICancel and then cancels the older disposable.
     */
    private ICancel newCancel() {
        ICancel cancel = new Cancel();
        IDisposable newDisposable = new Disposable() {
            @Override
            public void cancel() {
                super.cancel();
                cancel.call();
            }
        };
        newDisposable.wrap(disposable);
        // Replacing the field here, before newTasker copies it, is what makes the returned Tasker
        // and all later steps share the new disposable.
        disposable = newDisposable;
        return cancel;
    }

    public void await(IAwait<T> callback) {
        toTask().await(callback);
    }

    public void await() {
        // Starts the chain and discards both its result and any error.
        toTask().await(new StubAwait<T>());
    }

    public void await(Action1<T> onSuccess, Action1<Throwable> onError) {
        toTask().await(new StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                onSuccess.call(value);
            }

            @Override
            public void onError(Throwable throwable) {
                onError.call(throwable);
            }
        });
    }

    public void await(Action1<T> onSuccess) {
        this.toTask().await(new StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                onSuccess.call(value);
            }

            @Override
            public void onError(Throwable throwable) {
                // With no error callback, failures are only printed.
                throwable.printStackTrace();
            }
        });
    }

    private <OUT> Tasker<OUT> create(Action2<T, IAwait<OUT>> mapper) {
        return create(mapper, (error, await) -> await.onError(error));
    }

    private <OUT> Tasker<OUT> create(final Action3<T, IAwait<OUT>, ICancel> mapper) {
        // The cancel handle is created when the chain is built, not when it runs, so the mapper
        // gets the same handle on every retry.
        final ICancel cancel = newCancel();
        return newTasker(await -> {
            // Once cancelled, a step does not subscribe upstream, so the chain stops at this
            // point.
            if (!disposable.isCanceled()) {
                base.await(newAwait(dispatcher, disposable,
                        success -> mapper.call(success, await, cancel), await::onError));
            }
        });
    }

    private <OUT> Tasker<OUT> create(final Action2<T, IAwait<OUT>> mapper,
                                     final Action2<Throwable, IAwait<OUT>> mapperError) {
        return newTasker(await -> {
            if (!disposable.isCanceled()) {
                base.await(newAwait(dispatcher, disposable,
                        success -> mapper.call(success, await),
                        error -> mapperError.call(error, await)));
            }
        });
    }

    private <OUT> Tasker<OUT> newTasker(ITask<OUT> retryTask) {
        // The new Tasker gets its own base but shares the dispatcher and disposable, so all steps
        // see the same cancellation and run counters.
        Tasker<OUT> newTasker = new Tasker<>();
        newTasker.base = retryTask;
        newTasker.disposable = disposable;
        newTasker.dispatcher = dispatcher;
        return newTasker;
    }


    /**
     * An await whose callbacks do nothing; subclasses override only the callbacks they need.
     */
    public static class StubAwait<T> implements IAwait<T> {

        @Override
        public void onSubscribe(@NotNull IDisposable disposable) {

        }

        @Override
        public void onSuccess(T value) {

        }

        @Override
        public void onError(Throwable error) {

        }
    }

    /**
     * Runs the action if present. An exception is passed to errorInFinal, and if that is null or
     * itself throws, the stack trace is printed, so callback failures never propagate up the
     * chain.
     */
    private static <T> void easyTry(T success, Action1<T> taskInFinal, Action1<Throwable> errorInFinal) {
        if (taskInFinal != null) {
            try {
                taskInFinal.call(success);
            } catch (Throwable throwable) {
                if (errorInFinal != null) {
                    try {
                        errorInFinal.call(throwable);
                    } catch (Throwable throwable2) {
                        throwable2.printStackTrace();
                    }
                } else {
                    throwable.printStackTrace();
                }
            }
        }
    }

    private static <T> IAwait<T> newAwait(RootTask<?> dispatcher,
                                          IDisposable disposable,
                                          Action1<T> nextInFinal,
                                          Action1<Throwable> errorInFinal) {
        return new IAwait<T>() {

            // The run versions at which this await last delivered; -1 means it has not delivered
            // yet.
            private boolean consumed;
            private int mRetryVersion = -1;
            private int mResetVersion = -1;

            @Override
            public void onSuccess(T value) {
                if (taskConsumed()) {
                    return;
                }
                easyTry(value, nextInFinal, errorInFinal);
            }

            @Override
            public void onError(Throwable throwable) {
                if (taskConsumed()) {
                    return;
                }
                easyTry(throwable, errorInFinal, null);
            }

            @Override
            public void onSubscribe(@NotNull IDisposable subDisposable) {
                // The upstream disposable is wrapped, so cancelling this chain also cancels the
                // subscribed task.
                disposable.wrap(subDisposable);
            }


            // Allows one delivery per run. For example, after delivering at retry 0 and reset -1,
            // a second callback with the same versions is dropped; once dispatch raises the retry
            // version to 1, the next callback goes through. Every callback is dropped once the
            // chain is cancelled.
            private boolean taskConsumed() {
                if (disposable.isCanceled()) {
                    return true;
                }
                if (consumed) {
                    if (mRetryVersion == dispatcher.getRetryVersion()
                            && mResetVersion == dispatcher.getResetVersion()) {
                        return true;
                    }
                }
                mRetryVersion = dispatcher.getRetryVersion();
                mResetVersion = dispatcher.getResetVersion();
                consumed = true;
                return false;
            }

        };
    }

    /**
     * Starts the chain by emitting null, and keeps the downstream await so the chain can be
     * re-run. It also holds the retry and reset counters that control the once-per-run checks.
     */
    private static class RootTask<T> implements ITask<T> {

        private IAwait<T> cache;
        private int mRetryVersion = -1;
        private int mResetVersion = -1;

        private IDisposable disposable;

        RootTask(IDisposable disposable) {
            this.disposable = disposable;
        }

        @Override
        public void await(IAwait<T> cache) {
            // Storing the await lets retry and repeat operators call dispatch later without
            // resubscribing.
            this.cache = cache;
            dispatch();
        }

        private void dispatch() {
            if (disposable.isCanceled()) {
                return;
            }
            IAwait<T> cache = this.cache;
            if (cache == null) {
                return;
            }

            // Raising the version before emitting lets the once-per-run awaits accept this run's
            // callbacks.
            mRetryVersion++;
            cache.onSuccess(null);
        }

        private void reset() {
            // Setting the retry version back to -1 makes the following dispatch run at version 0,
            // as a first run would.
            mRetryVersion = -1;
            mResetVersion++;
        }

        private int getRetryVersion() {
            return mRetryVersion;
        }

        private int getResetVersion() {
            return mResetVersion;
        }

        private boolean isRepeated() {
            // The retry version is 0 on the first run, so a value above 0 means a retry or repeat
            // has happened; any reset also counts.
            return mRetryVersion > 0 || mResetVersion >= 0;
        }

    }


    private static <T> Tasker<T> init() {
        // The new disposable is given to the RootTask, so cancelling it stops any further
        // dispatch.
        Tasker<T> tasker = new Tasker<>();
        tasker.disposable = new Disposable();
        RootTask<T> rootTask = new RootTask<>(tasker.disposable);
        tasker.base = rootTask;
        tasker.dispatcher = rootTask;
        return tasker;
    }

    private static class Disposable implements IDisposable {

        private boolean canceled = false;
        private IDisposable decorate;

        @Override
        public void cancel() {
            // The wrapped disposable is cancelled first; the check against this prevents a
            // self-wrapped disposable from recursing forever.
            IDisposable _relay = decorate;
            if (_relay != null && _relay != this) {
                _relay.cancel();
            }
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void wrap(IDisposable decorate) {
            // Only one wrapped disposable is kept, so each call replaces the previous one.
            this.decorate = decorate;
        }
    }

}
