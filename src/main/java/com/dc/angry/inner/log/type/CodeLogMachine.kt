/*
 * Configures the code log type for IBackendLogService.CodeLogInfo entries. It reports the name
 * "type_code", adds no extra report fields, builds a DumpOnlyLogStrategy bound to itself, and
 * gives a timeout of 60.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.inner.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.inner.log.strategy.ILogMachineStrategy

class CodeLogMachine : AbsLogMachine<IBackendLogService.CodeLogInfo>() {

    override fun getTypeName(): String {
        DumpOnlyLogStrategy(this)
        return "type_code"
    }

    override fun getExtraInfo(): JSONObject {
        return JSONObject()
    }

    override fun createStrategy(): ILogMachineStrategy<IBackendLogService.CodeLogInfo> {
        return DumpOnlyLogStrategy(this)
    }

    override fun getTimeout(): Long {
        return 1 * 60
    }

}
