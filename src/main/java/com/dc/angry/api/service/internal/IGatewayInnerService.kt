/*
 * An internal gateway contract that exposes the default host, port and optional region and a
 * default IDataProcessor. It also declares connect tasks, registration of gateway monitors and
 * hooks for network changes.
 */
package com.dc.angry.api.service.internal

import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor
import com.dc.angry.base.task.ITask

import kotlin.Unit

/**
 * 网关相关操作的内部服务
 * */
interface IGatewayInnerService {
    val defaultHost: String
    val defaultPort: String
    /**
     * Only the region id is nullable, and the port is typed as a String, not a number.
     */
    val defaultRegionId: String?
    fun getDefaultDataProcessor(): IDataProcessor

    fun connect(): ITask<Unit>

    fun startConnectDefaultGateway(): ITask<Unit>

    fun registerGatewayMonitor(gatewayTcpMonitor: IGatewayTcpMonitor)

    fun unregisterGatewayMonitor(gatewayTcpMonitor: IGatewayTcpMonitor)

    /**
     * 更新gateway地址
     * */
    fun manualUpdateGateway(host: String, port: String, gwKey: String)

    fun onNetworkConnected()

    fun onNetworkDisconnect()

    fun clearGatewayMonitor()

    fun isGatewayConnected(): Boolean
}
