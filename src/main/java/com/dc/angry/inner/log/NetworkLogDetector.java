/*
 * Tracks network calls by URL and rolls them up into a context record that is reported in timed
 * windows. start stores a call's info and counts it in the current context. end finishes the call,
 * adding its exhaust_time to the context on success or reporting it as broken. The context is
 * flushed only when a call starts more than CONTEXT_TIMEOUT_MS after the context began; a new
 * context is then made for the gateway's default host and port.
 */
package com.dc.angry.inner.log;

import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;

import java.util.HashMap;
import java.util.Map;

public class NetworkLogDetector implements INetworkLogDetector {

  private static final long CONTEXT_TIMEOUT_MS = 5 * 60 * 1000;

  /**
   * Keyed by URL, so a second start for the same URL before its end replaces the earlier entry.
   */
  private Map<String, IBackendLogService.NetworkLogInfo> networkLogs = new HashMap<>();
  private IBackendLogService.NetworkContextLogInfo contextLogInfo = new IBackendLogService.NetworkContextLogInfo();

  private IBackendLogService backendLogService;
  private IGatewayInnerService gatewayInnerService;

  @Override
  public void start(String url, IBackendLogService.NetworkLogInfo startInfo) {
    networkLogs.put(url, startInfo);
    startInfo.start();

    // Checked before newCall so that, once the old context has expired, the call is counted in the
    // fresh one.
    checkContextTimeout();
    contextLogInfo.newCall();
  }

  @Override
  public IBackendLogService.NetworkLogInfo getLogInfo(String url) {
    return networkLogs.get(url);
  }

  @Override
  public void end(String url) {
    IBackendLogService.NetworkLogInfo logInfo = networkLogs.get(url);
    if (logInfo == null) {
      return;
    }
    logInfo.end();
    if (logInfo.isSuccess) {
      contextLogInfo.concat(logInfo.exhaust_time);
    } else {
      getBackendLogService().dumpNetworkBroken(logInfo);
      contextLogInfo.brokenCall();
    }
    // After removal, a repeated end for the same URL returns early.
    networkLogs.remove(url);
  }

  private void checkContextTimeout() {
    long now = System.currentTimeMillis();
    // With a context started at t, a call at t + 300001 ms flushes it but one at t + 300000 ms
    // does not; a start time of 0 or less never flushes.
    if (contextLogInfo.getStart_time() > 0 && now - contextLogInfo.getStart_time()
        > CONTEXT_TIMEOUT_MS) {
      contextLogInfo.end();
      getBackendLogService().dumpNetworkContext(contextLogInfo);
      contextLogInfo = new IBackendLogService.NetworkContextLogInfo();
      contextLogInfo.host = getGatewayInnerService().getDefaultHost();
      contextLogInfo.port = getGatewayInnerService().getDefaultPort();
    }
  }

  private IBackendLogService getBackendLogService() {
    if (backendLogService == null) {
      backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
    }
    return backendLogService;
  }

  private IGatewayInnerService getGatewayInnerService() {
    if (gatewayInnerService == null) {
      gatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
    }
    return gatewayInnerService;
  }
}
