/*
 * Finds a service by its exported key. The key gives the interface class through
 * ExternalApiMapper, and ServiceFinderProxy returns the instance. A miss at either step throws
 * instead of returning null.
 */
package com.dc.angry.cross.preset;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.global.ExternalApiMapper;

public class PresetObject implements INativePreset {


    @Override
    public Object findService(String key, String serviceFactoryId) {
        Class cls = ExternalApiMapper.get(key);
        if (cls == null) {
            throw new RuntimeException(String.format("serviceName: \"%s\" extra: \"%s\" not found", key, serviceFactoryId));
        }

        // A null id, or the strings "null" or "nil" passed from the engine, all mean no factory id
        // and become the empty string.
        if (serviceFactoryId == null || serviceFactoryId.equals("null") || serviceFactoryId.equals("nil")) {
            serviceFactoryId = "";
        }

        Object instance = ServiceFinderProxy.findService(cls, serviceFactoryId);
        if (instance == null) {
            throw new RuntimeException(String.format("serviceName: \"%s\" extra: \"%s\" not found", key, serviceFactoryId));
        }
        return instance;
    }
}
