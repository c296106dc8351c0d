/*
 * Hands the gateway's providers to whatever consumes IGenManager, building fresh GatewayService
 * and PushService provider instances on each getServiceProviders call.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry for the gateway plugin: no service paths, two providers.
 */
public class GenManager$plugin_gateway implements IGenManager {

    @Override
    public Map<Type,String> getServiceDefines() {
        // No type-to-path entries come from here; the "push/device" path for IDevicePushService is
        // declared in GenManager$api.
        Map<Type,String> map=new HashMap<>();
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new com.dc.angry.gateway.Provider$com$dc$angry$gateway$GatewayService(),
                new com.dc.angry.gateway.Provider$com$dc$angry$gateway$PushService()
        };
    }
}
