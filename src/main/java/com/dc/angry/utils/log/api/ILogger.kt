/*
 * Declares a logger with switches for system-log output and debug mode, and level-named methods
 * that take either a message with arguments or a Func0 yielding both; lm also takes an explicit
 * priority from enum P.
 */
package com.dc.angry.utils.log.api

import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2

@Suppress("SameParameterValue")
interface ILogger {

    /**
     * 开关日志
     *
     * @param toSystemLog true,表示开启系统日志;false,关闭
     */
    fun toggleSystemLog(toSystemLog: Boolean)

    /**
     * 开关调试模式
     *
     * @param toDebug true,表示打开调试模式;false,关闭
     */
    fun toggleDebugMode(toDebug: Boolean)

    /**
     * 是否开启调试模式
     */
    fun isDebugMode(): Boolean

    /**
     * 打印日志
     */
    fun lm(priority: P, msg: String, vararg obj: Any?)

    fun lm(msg: String, vararg obj: Any?)

    /**
     * This overload takes arguments with no separate message string.
     */
    fun lm(vararg obj: Any?)

    fun i(msg: String, vararg obj: Any?)

    /**
     * The Func0 overloads take a supplier whose Tuple2 holds the message and a nullable argument
     * array, instead of already-built values.
     */
    fun i(arg: Func0<Tuple2<String, Array<out Any?>?>>)

    fun d(msg: String, vararg obj: Any?)

    fun d(arg: Func0<Tuple2<String, Array<out Any?>?>>)

    fun e(msg: String, vararg obj: Any?)

    fun e(arg: Func0<Tuple2<String, Array<out Any?>?>>)

    fun w(msg: String, vararg obj: Any?)

    fun w(arg: Func0<Tuple2<String, Array<out Any?>?>>)


    /**
     * 日志优先级
     */
    enum class P {
        /**
         * 冗长
         */
        v,

        /**
         * 调试
         */
        d,

        /**
         * 信息
         */
        i,

        /**
         * 警告
         */
        w,

        /**
         * 错误
         */
        e
    }
}
