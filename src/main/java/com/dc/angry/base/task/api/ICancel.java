package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

/**
 * Lets a step of a task chain say what to do when the chain is cancelled.
 */
public interface ICancel {
    /**
     * Runs the action set by action(), if any.
     */
    void call();

    void action(Action0 action);
}
