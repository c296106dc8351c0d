/*
 * Extends ITcpConnector with the gateway's data processor, gateway key, request processor and
 * router manager. Its transform call turns a NetEntireContext into a MessageProtos.Message task.
 */
package com.dc.angry.gateway.api

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.ITcpConnector
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.TcpClientConfig
import com.dianchu.chaosgateway.MessageProtos

import kotlin.Unit

interface IGatewayTcpConnector : ITcpConnector {


    fun getDataProcessor(): IDataProcessor

    fun getGwKey(): String
    fun getRequester(): IRequestProcessor


    fun getRouterManager(): IRouterManager


    fun isConnectedNow(): Boolean

    fun transform(ctx: NetEntireContext): ITask<MessageProtos.Message>

    /**
     * init takes both a TcpClientConfig and a fastjson network config, while start and
     * chooseRegion each return a Unit task.
     */
    fun init(tcpConfig: TcpClientConfig, netConfig: JSONObject)

    fun start(): ITask<Unit>

    fun chooseRegion(region: String): ITask<Unit>

}
