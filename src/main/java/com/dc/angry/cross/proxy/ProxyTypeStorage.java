/*
 * Maps callback and task interfaces to the proxy classes that forward their methods to engine
 * objects. The static block fills the map with the built-in pairs before any lookup can run.
 * registerType adds or replaces a pair, and findProxyType answers which proxy class stands in for
 * a given interface.
 */
package com.dc.angry.cross.proxy;

import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.base.arch.action.Action4;
import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.cross.proxy.action.EngineAction0;
import com.dc.angry.cross.proxy.action.EngineAction1;
import com.dc.angry.cross.proxy.action.EngineAction2;
import com.dc.angry.cross.proxy.action.EngineAction3;
import com.dc.angry.cross.proxy.action.EngineAction4;
import com.dc.angry.cross.proxy.action.EngineAction5;
import com.dc.angry.cross.proxy.other.EnginePushListener;
import com.dc.angry.cross.proxy.task.EngineAwait;
import com.dc.angry.cross.proxy.task.EngineTask;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ProxyTypeStorage {

    //映射

    private static Map<Type, Type> typeMap;

    static {
        typeMap = new HashMap<>();
        registerType(ITask.class, EngineTask.class);
        registerType(IAwait.class, EngineAwait.class);
        registerType(Action0.class, EngineAction0.class);
        registerType(Action1.class, EngineAction1.class);
        registerType(Action2.class, EngineAction2.class);
        registerType(Action3.class, EngineAction3.class);
        registerType(Action4.class, EngineAction4.class);
        registerType(Action5.class, EngineAction5.class);
        registerType(IPushService.IPushListener.class, EnginePushListener.class);
    }

    /**
     * The bound Class<? extends T> makes the compiler reject a proxy that does not implement the
     * interface. Registering the same interface again replaces the earlier proxy.
     */
    public static <T> void registerType(Class<T> interfaceType, Class<? extends T> proxyType) {
        typeMap.put(interfaceType, proxyType);
    }

    /**
     * Lookup uses Type equality, so only an exact registered key matches; unknown types yield
     * null.
     */
    public static Type findProxyType(Type interfaceType) {
        return typeMap.get(interfaceType);
    }

}
