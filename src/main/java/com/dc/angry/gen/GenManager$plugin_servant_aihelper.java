/*
 * Declares no service paths and supplies one provider, for AiHelperService in the apihelper
 * package; both methods allocate new objects on every call, an empty map and a one-element
 * provider array.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$plugin_servant_aihelper implements IGenManager {

    @Override
    public Map<Type,String> getServiceDefines() {
        Map<Type,String> map=new HashMap<>();
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new com.dc.angry.apihelper.Provider$com$dc$angry$apihelper$AiHelperService()
        };
    }

}
