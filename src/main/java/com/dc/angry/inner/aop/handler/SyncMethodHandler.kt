/*
 * Rejects a call to an intercepted method while an earlier call to the same Method has not
 * finished. handleBefore either records the Method in a shared set or, if it is already there,
 * flags syncErr. handleAfter then either reports error 951 or arranges for the entry to be
 * removed. For methods declared to return ITask, removal waits until the wrapped task succeeds,
 * fails or is cancelled, so the lock covers the asynchronous work. Otherwise the entry is cleared
 * as soon as the call returns.
 */
package com.dc.angry.inner.aop.handler

import com.dc.angry.api.aop.ano.Aop
import com.dc.angry.api.aop.interfaces.IInvokeHandler
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.IDisposable
import java.lang.reflect.Method

class SyncMethodHandler : IInvokeHandler {

    companion object {
        // Methods whose previous invocation has not finished yet
        internal val inFlightMethods = HashSet<Method>()
    }

    @Synchronized
    override fun handleBefore(aop: Aop, context: IInvokeHandler.InvokeContext): Boolean {
        // The key is the reflected Method, not the receiver, so calls on different objects still
        // block each other.
        if (inFlightMethods.contains(context.`val`.method)) {
            context.syncErr = true
            return true
        }
        inFlightMethods.add(context.`val`.method)
        return false
    }

    @Synchronized
    override fun handleAfter(aop: Aop, context: IInvokeHandler.InvokeContext) {
        if (context.syncErr) {
            context.exception = IInvokeHandler.SyncMethodException(951, "上次的支付事件未消耗")
            // The rejected call leaves the set untouched, because the entry belongs to the call
            // that is still in flight.
            return
        }

        // Only an exact ITask return type is wrapped; a method declared to return a subtype takes
        // the else branch and is freed at once.
        if (context.`val`.method.returnType == ITask::class.java) {
            val task: ITask<Any> = context.returnValue as ITask<Any>
            context.returnValue = object : ITask<Any> {
                // The entry is freed only after this wrapper is awaited and the inner task
                // completes.
                override fun await(aWaiter: IAwait<Any>) {
                    task.await(object : IAwait<Any> {
                        override fun onSuccess(tr: Any) {
                            try {
                                aWaiter.onSuccess(tr)
                            } finally {
                                // Removal runs after the callback, so a re-entrant call made from
                                // onSuccess is still rejected; it runs even if the callback throws.
                                synchronized(this@SyncMethodHandler) {
                                    inFlightMethods.remove(context.`val`.method)
                                }
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Unlike onSuccess, this removes the entry before the callback, so a
                            // retry started from onError is accepted.
                            synchronized(this@SyncMethodHandler) {
                                inFlightMethods.remove(context.`val`.method)
                            }
                            aWaiter.onError(e)
                        }

                        override fun onSubscribe(disposable: IDisposable) {
                            // The caller can cancel; a cancelled task completes no more, so the
                            // cancel frees the method too.
                            aWaiter.onSubscribe(object : IDisposable by disposable {
                                override fun cancel() {
                                    disposable.cancel()
                                    synchronized(this@SyncMethodHandler) {
                                        inFlightMethods.remove(context.`val`.method)
                                    }
                                }
                            })
                        }
                    })
                }
            }
        } else inFlightMethods.remove(context.`val`.method)
    }
}
