/*
 * Forwards a message and its arguments to Logger.d, using an empty array for null.
 */
package com.dc.angry.utils.log

import com.dc.angry.base.arch.action.Action2
import com.orhanobut.logger.Logger

object LoggerDebugAction : Action2<String, Array<out Any?>?> {
    override fun call(s: String, os: Array<out Any?>?) {
        Logger.d(s, *os ?: arrayOf<Any>())
    }
}
