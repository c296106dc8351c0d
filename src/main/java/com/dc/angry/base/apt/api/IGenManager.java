package com.dc.angry.base.apt.api;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Generated per module: the module paths of the interfaces it defines, and its service providers.
 */
public interface IGenManager {
    /**
     * Maps each interface to the path from its ServiceDefine.
     */
    Map<Type, String> getServiceDefines();

    IGenProvider[] getServiceProviders();
}
