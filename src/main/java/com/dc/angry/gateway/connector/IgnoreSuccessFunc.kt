/*
 * Error handler used by connect() that turns IgnoreException into a successful Unit task, so an
 * already-connected link or an already-fixed route ends connect() normally.
 */
package com.dc.angry.gateway.connector

import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.exception.IgnoreException

// 忽略IgnoreErrorcase,不影响后续任务
internal object IgnoreSuccessFunc : Func1<ITask<Unit>, IgnoreException> {
    override fun call(e: IgnoreException): ITask<Unit> {
        return succeedOnIgnore(e)
    }

    private fun succeedOnIgnore(e: IgnoreException): ITask<Unit> {
        return Tasker.success(Unit)
    }
}
