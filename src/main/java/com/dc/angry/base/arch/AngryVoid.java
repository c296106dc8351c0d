package com.dc.angry.base.arch;

/**
 * The value of a task that completes without a result.
 */
public final class AngryVoid {
    /**
     * The only instance, since the constructor is private, so identity comparison works.
     */
    public static final AngryVoid instance = new AngryVoid();

    private AngryVoid() {
    }
}
