/*
 * Sends one gateway request and gives back its response as an ITask.
 */
package com.dc.angry.gateway.api

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask

interface IRequestProcessor {
    fun request(requestInfo: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo>
}
