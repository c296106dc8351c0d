package com.dc.angry.base.arch.func;

/**
 * A function with no arguments; R is the result type.
 */
public interface Func0<R> {
    R call();
}
