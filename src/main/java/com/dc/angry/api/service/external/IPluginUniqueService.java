/*
 * Engine API that returns extra plugin information as string key-value pairs.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;

import java.util.Map;

@EngineApi(nameUsing = "PluginUniqueService")
public interface IPluginUniqueService {
    Map<String, String> getPluginExtraInfo();
}
