/*
 * Configures crash log handling for CrashLogInfo entries. Handled info goes straight to the
 * current strategy, which by default is a SendFirstLogStrategy bound to this machine. Reports
 * carry a device_info text built from the fields of android.os.Build. Tombstone files are listed
 * by TombstoneManager.
 */
package com.dc.angry.inner.log.type

import android.os.Build
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.task.ITask
import com.dc.angry.inner.log.crash.TombstoneManager
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import com.dc.angry.inner.log.strategy.SendFirstLogStrategy
import java.io.File

class CrashLogMachine : AbsLogMachine<IBackendLogService.CrashLogInfo>() {
    override fun <D> handleInfo(data: IBackendLogService.CrashLogInfo): ITask<D> {
        // Hands the crash info to whatever strategy getStrategy returns right now, and returns
        // that strategy's task as is.
        return getStrategy().send(data)
    }

    override fun getExtraInfo(): JSONObject {
        val obj = JSONObject()
        obj.put("device_info", getDeviceInfo())
        return obj
    }

    private fun getDeviceInfo(): String {
        val sb = StringBuilder()
        // Reads each declared field of Build by reflection and writes one "name = value" line per
        // field. If reading one field throws, the stack trace is printed and the loop goes on, so
        // that field may leave a partial line.
        val declaredFields = android.os.Build::class.java.declaredFields
        for (it in declaredFields) {
            try {
                it.isAccessible = true
                sb.append(it.name)
                sb.append(" = ")
                sb.append(it.get(null).toString())
                sb.append("\n")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    override fun getTombstoneFiles(): Array<File>? {
        return TombstoneManager.listTombstoneFiles()
    }

    override fun createStrategy(): ILogMachineStrategy<IBackendLogService.CrashLogInfo> {
        return SendFirstLogStrategy(this)
    }

    override fun getTypeName(): String {
        return "type_crash"
    }

}
