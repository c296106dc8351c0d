/*
 * Sends log calls either to android.util.Log or to the orhanobut Logger, chosen by isSystemLog,
 * and drops every call while debug mode is off. The constructor registers a pretty-format adapter
 * with Logger, builds two level-to-action maps stored under keys 0 (system) and 1 (Logger), then
 * sets debug mode from Utils.isDebugMode(). Each public log method wraps its work in an Action0
 * and passes it to call. So formatting, class-name lookup and lazy Func0 arguments are only
 * evaluated in debug mode, and any Throwable they raise is printed instead of thrown.
 */
package com.dc.angry.utils.log

import android.util.Log
import android.util.SparseArray
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.api.ILogger
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class ConsoleLog : ILogger {
    /**
     * Overwritten in init from Utils.isDebugMode(); toggleDebugMode changes it later.
     */
    private var debugMode = false
    /**
     * false selects the Logger map at key 1; true selects the android.util.Log map at key 0.
     */
    private var isSystemLog = false
    /**
     * Both maps hold entries for d, e, i, v and w.
     */
    private val loggerMap = SparseArray<Map<ILogger.P, Action2<String, Array<out Any?>?>>>()
    private val TAG = "ANGRY_LOG"

    init {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(6)
                .tag(TAG)
                .build()
        // The adapter is added to the static Logger, so it also affects Logger use outside this
        // instance.
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        // ------------ 系统日志
        val sysMap = HashMap<ILogger.P, Action2<String, Array<out Any?>?>>()
        sysMap[ILogger.P.d] = Action2 { s, os ->
            Log.d(TAG, createMessage(s, os))
        }
        sysMap[ILogger.P.e] = Action2 { s, os ->
            Log.e(TAG, createMessage(s, os))
        }
        sysMap[ILogger.P.i] = Action2 { s, os ->
            Log.i(TAG, createMessage(s, os))
        }
        sysMap[ILogger.P.v] = Action2 { s, os ->
            Log.v(TAG, createMessage(s, os))
        }
        sysMap[ILogger.P.w] = Action2 { s, os ->
            Log.w(TAG, createMessage(s, os))
        }
        // System actions format through createMessage, while Logger actions pass the arguments on
        // to Logger.
        loggerMap.put(0, sysMap)
        // ------------ Logger 日志
        val orhanMap = HashMap<ILogger.P, Action2<String, Array<out Any?>?>>()
        orhanMap[ILogger.P.d] = LoggerDebugAction
        orhanMap[ILogger.P.e] = LoggerErrorAction
        orhanMap[ILogger.P.i] = LoggerInfoAction
        orhanMap[ILogger.P.v] = LoggerVerboseAction
        orhanMap[ILogger.P.w] = LoggerWarnAction
        loggerMap.put(1, orhanMap)


        toggleDebugMode(Utils.isDebugMode())
    }

    /**
     * With null or empty args the message is returned untouched, so a stray % is not parsed;
     * otherwise ("id=%d", [5]) gives "id=5". A format mismatch throws, and call catches it.
     */
    private fun createMessage(message: String, args: Array<out Any?>?): String {
        return if (args == null || args.isEmpty()) message else String.format(message, *args)
    }

    override fun toggleSystemLog(toSystemLog: Boolean) {
        isSystemLog = toSystemLog
    }

    override fun toggleDebugMode(toDebug: Boolean) {
        debugMode = toDebug
    }

    override fun isDebugMode() = debugMode


    /**
     * Takes the file name of the sixth stack frame and strips .java or .kt, so MainActivity.kt
     * gives "[MainActivity]". With five or fewer frames it falls back to this class's simple name.
     */
    private fun getClassName(): String {
        if (!debugMode) return ""
        val stackTraceElements = Thread.currentThread().stackTrace
        if (stackTraceElements.size > 5) {
            return "[" + stackTraceElements[5].fileName.replace("(\\.java|\\.kt)".toRegex(), "") + "]"
        }
        return "[" + this.javaClass.simpleName + "]"
    }


    /**
     * Joins each argument's toString (null as "null") with no separator and passes null args, so
     * no format step runs on the result.
     */
    override fun lm(vararg obj: Any?) {
        val sb = StringBuilder()
        obj.forEach { sb.append(it) }
        call(Action0 {
            getLogAction(ILogger.P.d)
                    .call(getClassName() + sb.toString(), null)
        })
    }

    /**
     * The class-name prefix is added to msg before formatting, so it becomes part of the format
     * string.
     */
    override fun lm(msg: String, vararg obj: Any?) {
        call(Action0 {
            getLogAction(ILogger.P.d).call(getClassName() + msg, obj)
        })
    }

    override fun lm(priority: ILogger.P, msg: String, vararg obj: Any?) {
        call(Action0 { getLogAction(priority).call(getClassName() + msg, obj) })
    }

    /**
     * Unlike lm, d, i, w and e add no class-name prefix.
     */
    override fun d(msg: String, vararg obj: Any?) {
        call(Action0 {
            getLogAction(ILogger.P.d).call(msg, obj)
        })
    }

    override fun i(msg: String, vararg obj: Any?) {
        call(Action0 {
            getLogAction(ILogger.P.i).call(msg, obj)
        })
    }

    override fun w(msg: String, vararg obj: Any?) {
        call(Action0 {
            getLogAction(ILogger.P.w).call(msg, obj)
        })
    }

    override fun e(msg: String, vararg obj: Any?) {
        call(Action0 {
            getLogAction(ILogger.P.e).call(msg, obj)
        })

    }

    /**
     * The supplier runs only inside call, so it is never evaluated while debug mode is off.
     */
    override fun d(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call(Action0 {
            val struct = argStruct(arg)
            getLogAction(ILogger.P.d)
                    .call(struct.item1, struct.item2)
        })
    }

    override fun i(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call(Action0 {
            val struct = argStruct(arg)
            getLogAction(ILogger.P.i)
                    .call(struct.item1, struct.item2)
        })
    }

    override fun w(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call(Action0 {
            val struct = argStruct(arg)
            getLogAction(ILogger.P.w)
                    .call(struct.item1, struct.item2)
        })
    }

    override fun e(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call(Action0 {
            val struct = argStruct(arg)
            getLogAction(ILogger.P.e)
                    .call(struct.item1, struct.item2)
        })
    }

    /**
     * Replaces a null argument array with an empty one inside the tuple the supplier returned,
     * then returns that same tuple.
     */
    private fun argStruct(arg: Func0<Tuple2<String, Array<out Any?>?>>): Tuple2<String, Array<out Any?>?> {
        val struct = arg.call()
        if (struct.item2 == null) struct.item2 = arrayOf()
        return struct
    }

    /**
     * The single gate for all logging: nothing runs unless debugMode is true, and failures are
     * printed rather than thrown.
     */
    private fun call(action: Action0) {
        if (debugMode) {
            try {
                action.call()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Read on each log call, so toggleSystemLog applies from the next message on.
     */
    private fun _getLogger() = loggerMap.get(if (isSystemLog) 0 else 1)

    /**
     * getValue throws for a level missing from the map, and call catches that.
     */
    private fun getLogAction(level: ILogger.P) = _getLogger().getValue(level)
}
