package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

/**
 * Moves the next step of a task chain onto a worker thread or the main thread.
 */
public interface ITaskThreadHandler {
    void handleInSubThread(Action0 action);

    void handleInMainThread(Action0 action);
}
