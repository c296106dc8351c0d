/*
 * Integer status codes: zero means OK, negative values mark error kinds.
 */
package com.dc.angry.inner.log.crash.box;

public final class Errno {
    public static final int OK = 0;
    public static final int ERR_FAILED = -1;
    public static final int ERR_BUSY = -2;
    public static final int ERR_INVALID = -3;

    private Errno() {
    }
}
