/*
 * Runs work on the main thread through one Handler bound to the main Looper, or hands it to
 * ThreadUtils executors. The two runOn methods wrap a value in an ITask, and when await is called
 * the value is delivered to the waiter on the chosen thread. sub and main both return the same
 * ITaskThreadHandler, built on first use.
 */
package com.dc.angry.utils.common

import android.os.Handler
import android.os.Looper
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.ITaskThreadHandler

object UIHandler {
    /**
     * Built on the first getTaskThreadHandler call and reused afterwards.
     */
    private var threadHandler: ITaskThreadHandler? = null

    private val HANDLER = Handler(Looper.getMainLooper())

    fun runOnUiThread(action: Action0) {
        HANDLER.post { action.call() }
    }

    fun <T> runOnUiThread(data: T): ITask<T> = object : ITask<T> {
        // The value is only posted once await is called; let {} throws away post's Boolean so
        // await returns Unit.
        override fun await(aWaiter: IAwait<T>) = HANDLER.post { aWaiter.onSuccess(data) }.let {}
    }

    fun <T> runOnSingleThread(data: T): ITask<T> = object : ITask<T> {
        override fun await(aWaiter: IAwait<T>) = ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Any>() {
            override fun exec() {
                aWaiter.onSuccess(data)
            }
        }).let {}
    }

    fun postDelay(action: Action0, time: Long) {
        HANDLER.postDelayed({ action.call() }, time)
    }


    /**
     * sub and main return the same object, and the caller picks the thread with handleInSubThread
     * or handleInMainThread.
     */
    fun sub() = getTaskThreadHandler()

    fun main() = getTaskThreadHandler()

    private fun getTaskThreadHandler(): ITaskThreadHandler {
        if (threadHandler == null) {
            threadHandler = object : ITaskThreadHandler {
                override fun handleInSubThread(action: Action0?) {
                    // A null action runs nothing, yet a task is still submitted.
                    ThreadUtils.executeByFixed(3, object : ThreadUtils.SimpleTask<Unit>() {
                        override fun exec() = action?.call().let {}
                    })
                }

                override fun handleInMainThread(action: Action0?) {
                    HANDLER.post { action?.call() }
                }
            }
        }
        return threadHandler!!
    }


}
