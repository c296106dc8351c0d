/*
 * Configures the broken-network log type for NetworkLogInfo entries. It has the name
 * "type_network_broken", no extra report fields and a DumpOnlyLogStrategy bound to itself. It
 * overrides no timeout, so getTimeout is inherited.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.inner.log.strategy.DumpOnlyLogStrategy
import com.dc.angry.inner.log.strategy.ILogMachineStrategy

class NetBrokenLogMachine : AbsLogMachine<IBackendLogService.NetworkLogInfo>() {

    override fun getExtraInfo(): JSONObject {
        return JSONObject()
    }

    override fun createStrategy(): ILogMachineStrategy<IBackendLogService.NetworkLogInfo> {
        return DumpOnlyLogStrategy(this)
    }

    override fun getTypeName(): String {
        return "type_network_broken"
    }

}
