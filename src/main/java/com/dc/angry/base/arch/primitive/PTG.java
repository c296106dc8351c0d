/*
 * Mutable holder for a single value, built with from, that lets lambdas read and replace a
 * captured value through get and set.
 */
package com.dc.angry.base.arch.primitive;

public class PTG<T> {
    private T value;

    private PTG(T value) {
        this.value = value;
    }

    public static <T> PTG<T> from(T t) {
        return new PTG<>(t);
    }

    public T get() {
        return value;
    }

    public void set(T t) {
        this.value = t;
    }
}
