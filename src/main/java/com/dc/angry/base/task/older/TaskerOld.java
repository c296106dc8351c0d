/*
 * Builds chains on top of a Source, where each operator returns a new TaskerOld whose task, when
 * awaited, awaits the previous step, mostly through once-only awaiters from createAwaiter, and
 * hands the result or error to the next awaiter. Every step keeps the same source, so registering
 * at any step and then dispatching runs the chain from its start. Exceptions thrown by mapper
 * functions are caught and passed down as errors.
 */
package com.dc.angry.base.task.older;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;

/**
 * Chain of steps over one shared Source: awaiting only registers callbacks, and source.dispatch()
 * is what starts the work. retryWhen and repeatWhen await the chain again and dispatch the same
 * source to rerun it.
 */
public class TaskerOld<T> {
    private Source<?> source;
    private ITaskOld<T> base;

    public static <T> TaskerOld<T> Create(ITaskOld<T> provider) {
        Source<T> source = new Source<>();
        // The Source serves as the first task, and the provider is awaited only after it succeeds.
        TaskerOld<T> result = new TaskerOld<>(source).firstTaskMap(o -> provider);
        // firstTaskMap copied this instance's source field, which the private constructor leaves
        // null, so it must be set here or await would skip dispatch and toTask would dereference
        // null.
        result.source = source;
        return result;
    }

    public static <V> TaskerOld<V> Just(V data) {
        Source<V> source = new Source<>();
        TaskerOld<V> result = new TaskerOld<>(source).firstTaskMap(o -> next -> next.onSuccess(data));
        result.source = source;
        return result;
    }

    public static <V> TaskerOld<V> Just(Func0<V> func0) {
        Source<V> source = new Source<>();
        // func0 runs each time the source delivers, not at construction, and an Exception from it
        // is caught in firstTaskMap and passed to onError.
        TaskerOld<V> result = new TaskerOld<>(source).firstTaskMap(o -> next -> next.onSuccess(func0.call()));
        result.source = source;
        return result;
    }

    public static <OUT> ITaskOld<OUT> Error(Throwable e) {
        return Create((ITaskOld<OUT>) output -> output.onError(e)).toTask();
    }

    public static <OUT> ITaskOld<OUT> Success(OUT v) {
        return output -> output.onSuccess(v);
    }

    private static <V> TaskerOld<V> create(Source<?> source, ITaskOld<V> task) {
        TaskerOld<V> result = new TaskerOld<>(task);
        result.source = source;
        return result;
    }

    private TaskerOld(ITaskOld<T> base) {
        this.base = base;
    }

    public ITaskOld<T> toTask() {
        TaskerOld<T> self = this;
        return next -> {
            self.base.await(self.createAwaiter(next::onSuccess, next::onError));
            self.source.dispatch();
        };
    }

    /**
     * Unlike the other steps, the upstream awaiter is a plain IAwaitOld without the once-only
     * guard, and only an Exception from func or from awaiting its task is caught and passed to
     * next.
     */
    private <V> TaskerOld<V> firstTaskMap(Func1<ITaskOld<V>, T> func) {
        TaskerOld<T> self = this;
        return create(source, next -> {
            self.base.await(new IAwaitOld<T>() {
                @Override
                public void onSuccess(T data) {
                    try {
                        ITaskOld<V> result = func.call(data);
                        result.await(self.createAwaiter(next::onSuccess, next::onError));
                    } catch (Exception e) {
                        next.onError(e);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    next.onError(throwable);
                }
            });
        });
    }

    /**
     * A throw from mapper is caught by createAwaiter's onSuccess and sent to next.onError; a
     * returned inner task is awaited through a second once-only awaiter.
     */
    public <V> TaskerOld<V> taskMap(Func1<ITaskOld<V>, T> mapper) {
        TaskerOld<T> self = this;
        return create(source, next -> {
            self.base.await(
                    self.createAwaiter(
                            it -> mapper.call(it).await(self.createAwaiter(next::onSuccess, next::onError)),
                            next::onError
                    )
            );
        });
    }

    /**
     * No retry count is kept: each error asks mapper again, so the loop ends when the chain
     * succeeds or the mapper's task fails.
     */
    public TaskerOld<T> retryWhen(Func1<ITaskOld<Void>, Throwable> mapper) {
        TaskerOld<T> self = this;
        return create(source, new ITaskOld<T>() {
            @Override
            public void await(IAwaitOld<T> next) {
                self.base.await(self.createAwaiter(
                        next::onSuccess,
                        e -> {
                            // On error, the mapper's task decides the retry: success awaits the
                            // chain again with fresh awaiters and dispatches the source, and
                            // failure passes its error downstream. Each awaiter fires at most
                            // once, so a second run reaches no already-used awaiter.
                            try {
                                ITaskOld<Void> t = mapper.call(e);
                                t.await(
                                        self.createAwaiter(
                                                v -> {
                                                    // This await resolves to the anonymous task's own
                                                    // method, not TaskerOld.await, so it only
                                                    // re-registers on self.base and the dispatch on the
                                                    // next line starts the rerun.
                                                    await(next);
                                                    self.source.dispatch();
                                                },
                                                next::onError
                                        )
                                );
                            } catch (Throwable throwable) {
                                next.onError(throwable);
                            }
                        }
                ));
            }
        });
    }

    /**
     * Success values go only to mapper, never to next; next receives only errors, including a
     * failure of mapper's task, which ends the repeating.
     */
    public TaskerOld<T> repeatWhen(Func1<ITaskOld<Void>, T> mapper) {
        TaskerOld<T> self = this;
        return create(source, new ITaskOld<T>() {
            @Override
            public void await(IAwaitOld<T> next) {
                // Each repeat awaits the chain again with fresh awaiters, then dispatches the
                // source.
                self.base.await(
                        self.createAwaiter(
                                it -> mapper.call(it).await(
                                        self.createAwaiter(v -> {
                                            // As in retryWhen, this is the anonymous task's own
                                            // await, so the explicit dispatch is what reruns the
                                            // chain.
                                            await(next);
                                            self.source.dispatch();
                                        }, next::onError)
                                ),
                                next::onError
                        )
                );
            }
        });
    }

    public <E extends Throwable> TaskerOld<T> doOnError(Class<E> errorClass, Func1<ITaskOld<T>, E> mapper) {
        TaskerOld<T> self = this;
        return create(source, next -> self.base.await(
                self.createAwaiter(
                        next::onSuccess,
                        e -> {
                            try {
                                // The test uses the runtime class, so subclasses match: with
                                // errorClass IOException, a FileNotFoundException goes to mapper
                                // while an IllegalStateException passes straight to next, and the
                                // cast below relies on this check.
                                if (errorClass.isAssignableFrom(e.getClass())) {
                                    ITaskOld<T> t = mapper.call((E) e);
                                    t.await(
                                            self.createAwaiter(next::onSuccess, next::onError)
                                    );
                                } else {
                                    next.onError(e);
                                }
                            } catch (Throwable throwable) {
                                next.onError(throwable);
                            }
                        }

                )
        ));
    }

    public TaskerOld<T> doOnError(Func1<ITaskOld<T>, Throwable> mapper) {
        TaskerOld<T> self = this;
        return create(source, next -> self.base.await(
                self.createAwaiter(
                        next::onSuccess,
                        e -> {
                            try {
                                ITaskOld<T> t = mapper.call(e);
                                t.await(
                                        self.createAwaiter(next::onSuccess, next::onError)
                                );
                            } catch (Throwable throwable) {
                                next.onError(throwable);
                            }
                        }

                )
        ));
    }

    public <V> TaskerOld<V> map(Func1<V, T> mapper) {
        TaskerOld<T> self = this;
        return create(source, next ->
                self.base.await(
                        self.createAwaiter(
                                it -> next.onSuccess(mapper.call(it)),
                                next::onError
                        )
                )
        );
    }

    public void await(IAwaitOld<T> old) {
        base.await(old);
        // Null only when no source was ever assigned; then the awaiter is registered but nothing
        // is dispatched.
        if (source != null) source.dispatch();
    }

    public void await() {
        base.await(createAwaiter(data -> {
        }, e -> {
        }));
        if (source != null) source.dispatch();
    }

    public void await(Action1<T> onSuccess, Action1<Throwable> onError) {
        base.await(createAwaiter(onSuccess, onError));
        if (source != null) source.dispatch();
    }

    /**
     * The error is rethrown wrapped in a RuntimeException from inside onError, so it reaches
     * whoever delivered it; a throw from onSuccess takes the same path.
     */
    public void await(Action1<T> onSuccess) {
        base.await(createAwaiter(onSuccess, e -> {
            throw new RuntimeException(e);
        }));
        if (source != null) source.dispatch();
    }

    /**
     * Each awaiter forwards at most one result, and a throw from the success action is handed to
     * the error action instead of escaping.
     */
    final <V> IAwaitOld<V> createAwaiter(Action1<V> onSuccessAction, Action1<Throwable> onErrorAction) {
        return new IAwaitOld<V>() {
            private boolean hadPassed;

            @Override
            public void onSuccess(V data) {
                if (hadPassed) return;
                try {
                    onSuccessAction.call(data);
                } catch (Throwable e) {
                    onErrorAction.call(e);
                }
                // Set only after the action returns, so an action that throws out of this method
                // leaves the awaiter able to fire again.
                hadPassed = true;
            }

            @Override
            public void onError(Throwable e) {
                if (hadPassed) return;
                onErrorAction.call(e);
                hadPassed = true;
            }
        };
    }
}
