/*
 * Declares calls keyed by operation trace id: start takes a NetworkLogInfo, getLogInfo returns one
 * and end takes only the id.
 */
package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.service.internal.IBackendLogService;

public interface INetworkLogDetector {
    
    void start(String operationTraceId, IBackendLogService.NetworkLogInfo networkLogInfo);

    IBackendLogService.NetworkLogInfo getLogInfo(String operationTraceId);

    void end (String operationTraceId);
}
