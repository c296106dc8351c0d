package com.dc.angry.base.ex;

/**
 * Builds the exception of one error kind, optionally with a cause, a sub code and extra text.
 */
public interface IExFactory<T extends Throwable> {
    T create(Throwable cause, Integer subCode, String extra);

    T create(Throwable cause);

    T create();
}
