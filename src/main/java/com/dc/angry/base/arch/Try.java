package com.dc.angry.base.arch;

/**
 * An outcome carried as a value: val holds the result and err the failure, if any.
 */
public class Try<V, E> {
    /**
     * The constructor accepts any pair; nothing enforces that exactly one is set.
     */
    public final V val;
    public final E err;

    public Try(V val, E err) {
        this.val = val;
        this.err = err;
    }
}
