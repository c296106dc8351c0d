package com.dc.angry.base.arch.action;

/**
 * A callback with one argument and no result.
 */
public interface Action1<T> {
    void call(T t);
}
