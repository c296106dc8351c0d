package com.dc.angry.base.arch.action;

/**
 * A callback with no arguments and no result.
 */
public interface Action0 {
    void call();
}
