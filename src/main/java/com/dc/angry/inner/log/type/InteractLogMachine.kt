/*
 * Configures the interaction log type for InteractionLogInfo entries. It reports the name
 * "type_interaction", adds no extra report fields, builds a DumpOnlyLogStrategy bound to itself,
 * and gives a timeout of 120, twice the code log's.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.inner.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.inner.log.strategy.ILogMachineStrategy

class InteractLogMachine : AbsLogMachine<IBackendLogService.InteractionLogInfo>() {
    override fun getExtraInfo(): JSONObject {
        return JSONObject()
    }

    override fun createStrategy(): ILogMachineStrategy<IBackendLogService.InteractionLogInfo> {
        return DumpOnlyLogStrategy(this)
    }

    override fun getTimeout(): Long {
        return 2 * 60
    }

    override fun getTypeName(): String {
        return "type_interaction"
    }

}
