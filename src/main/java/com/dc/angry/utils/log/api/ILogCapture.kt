/*
 * Declares capture hooks that take a message plus variable arguments for separate log categories;
 * only the crash hook also takes a nullable origin type.
 */
package com.dc.angry.utils.log.api

interface ILogCapture {
    /**
     * 业务日志 埋点
     */
    fun logEvent(msg: String, vararg obj: Any?)

    /**
     * 崩溃日志
     */
    fun logCrash(typeFrom: String?, msg: String, vararg obj: Any?)

    /**
     * 网络日志
     */
    fun logNetwork(msg: String, vararg obj: Any?)

    /**
     * 推送日志
     */
    fun logPush(msg: String, vararg obj: Any?)

    /**
     * 代码日志
     */
    fun logCode(msg: String, vararg obj: Any?)
}
