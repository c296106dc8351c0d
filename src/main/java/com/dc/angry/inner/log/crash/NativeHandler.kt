package com.dc.angry.inner.log.crash

import com.dc.angry.inner.log.crash.box.Errno
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.log.Agl
import java.io.File

/**
 * Native crash capture and the disk writer of all log machines. No native crash library ships
 * with this build, so none is loaded.
 */
class NativeHandler private constructor() {

    companion object {
        /**
         * Read as NativeHandler.instance from Kotlin and NativeHandler.getInstance() from Java.
         */
        @JvmStatic
        val instance = NativeHandler()
    }

    /**
     * Returns an Errno code: without a native crash library nothing can be set up, so the
     * failure code is returned instead of throwing.
     */
    fun initialize(param: NativeInitParam): Int {
        return Errno.ERR_FAILED
    }

    /**
     * Nothing is loaded that could raise a native crash, so this only reports that.
     */
    fun testNativeCrash() {
        Agl.w("native crash capture is not loaded")
    }

    /**
     * Appends data and a newline to today's file of the type, e.g. "type_code-2020_03_05" in the
     * log folder. The file is opened for each call, so a strategy may rename it between calls.
     */
    @Synchronized
    fun write(typeName: String, data: String) {
        // The date is taken per call, so writes after midnight go to a new file.
        val name = typeName + "-" + DateUtil.date(System.currentTimeMillis(), "yyyy_MM_dd")
        // The log dir path must end in a separator, as name is appended directly. appendText
        // creates the file if needed and writes UTF-8; IO errors reach the caller.
        File(CachePathUtils.getLogDirPath() + name).appendText(data + "\n")
    }
}
