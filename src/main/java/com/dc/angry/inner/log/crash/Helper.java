package com.dc.angry.inner.log.crash;

import com.dc.angry.utils.common.ProcessUtils;

/**
 * Defaults for the crash capture parameters.
 */
class Helper {

    private Helper() {
    }

    /**
     * The name of the process this code runs in.
     */
    static String getDefaultProcessName() {
        // Delegates on every call; nothing is cached here.
        return ProcessUtils.getCurrentProcessName();
    }
}
