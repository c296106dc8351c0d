/*
 * Configures the network-context log type for NetworkContextLogInfo entries. It has the name
 * "type_network_context" and no extra report fields. Unlike the broken-network type, it builds a
 * SendFirstLogStrategy bound to itself, and it inherits its timeout.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import com.dc.angry.inner.log.strategy.SendFirstLogStrategy

class NetContextLogMachine : AbsLogMachine<IBackendLogService.NetworkContextLogInfo>() {

    override fun getExtraInfo(): JSONObject {
        return JSONObject()
    }

    override fun createStrategy(): ILogMachineStrategy<IBackendLogService.NetworkContextLogInfo> {
        return SendFirstLogStrategy(this)
    }

    override fun getTypeName(): String {
        return "type_network_context"
    }

}
