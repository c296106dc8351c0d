package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.api.ICancel;

/**
 * Holds the action to run on cancel. A later action replaces the earlier one, and a cancel before
 * any action is set does nothing.
 */
public class Cancel implements ICancel {

    private Action0 action;

    @Override
    public void call() {
        // Read once, so the action checked for null is the one called.
        Action0 action = this.action;
        if (action != null) {
            // It stays set, so a second cancel runs it again.
            action.call();
        }
    }

    @Override
    public void action(Action0 action) {
        this.action = action;
    }
}
