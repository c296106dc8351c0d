/*
 * Contract for reporting a monitoring record by domain and type with JSON tags.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.apt.ano.EngineApi;

@EngineApi(nameUsing = "MonitorService")
public interface IMonitorService {
    void doMonitor(String domain, String type, JSONObject tag);
}
