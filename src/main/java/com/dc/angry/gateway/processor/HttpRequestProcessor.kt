/*
 * Implements the gateway request-processor contract, turning a gateway request info into a task
 * that yields the gateway respond info.
 */
package com.dc.angry.gateway.processor

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.api.IRequestProcessor

class HttpRequestProcessor : IRequestProcessor {
    override fun request(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo> {
        TODO("not implemented")
    }
}
