package com.dc.angry.base.arch.func;

/**
 * A function of one argument. The result type R comes first, then the argument type.
 */
public interface Func1<R, T> {
    /**
     * Func1<String, Integer> takes an Integer and returns a String.
     */
    R call(T t);
}
