/*
 * Keeps a registry of service instances keyed first by type and then by an extra string, and
 * serves them synchronously or as tasks. register stores a supplier that returns the instance, or
 * a dynamic proxy over it when the key is an interface, then wakes any tasks that asked for that
 * type and extra before it existed. findWithTask either resolves at once from a stored supplier or
 * parks its await in the waiters map until a matching register call arrives.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.dispatcher.proxy.ServiceInvocationHandler;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceHolder implements IServiceHolder {

    /**
     * Type, then extra, then supplier; registering the same type and extra again replaces the
     * earlier supplier.
     */
    private Map<Type, Map<String, Func0<?>>> factories = new HashMap<>();
    /**
     * Type, then extra, then the awaits still pending for a service not yet registered; each list
     * is emptied once it has been notified.
     */
    private Map<Type, Map<String, List<IAwait<Object>>>> waiters = new HashMap<>();

    @Override
    public void register(Class<?> clazz, String extra, Object impl) {
        // Casting to Type routes Class keys through the same overload, so both overloads share one
        // entry per key.
        register((Type) clazz, extra, impl);
    }

    @Override
    public void register(Type clazz, String extra, Object impl) {
        // Only an interface Class gets a proxy; concrete classes and non-Class Types such as
        // parameterized types store the impl itself.
        if (clazz instanceof Class) {
            Class cls = (Class) clazz;
            if (!cls.isInterface()) {
                putFactory(clazz, extra, () -> impl);
            } else {
                // Interfaces are wrapped in a dynamic proxy
                Object proxy = Proxy.newProxyInstance(cls.getClassLoader(),
                        new Class[]{cls}, new ServiceInvocationHandler(impl));
                // The proxy is built once per register call, so every later lookup returns that
                // same proxy instance.
                putFactory(clazz, extra, () -> proxy);
            }
        } else {
            putFactory(clazz, extra, () -> impl);
        }
    }

    private void putFactory(Type type, String extra, Func0 factory) {
        Map<String, Func0<?>> extraFactories = factories.get(type);
        if (extraFactories == null) {
            extraFactories = new HashMap<>();
            factories.put(type, extraFactories);
        }
        extraFactories.put(extra, factory);
        // Waiters receive the supplier's value right away; for the suppliers built in register
        // this is the impl or its proxy.
        notifyWaiters(type, extra, factory.call());
    }

    private void notifyWaiters(Type type, String extra, Object value) {
        if (!waiters.containsKey(type)) {
            return;
        }
        Map<String, List<IAwait<Object>>> extraWaiters = waiters.get(type);
        if (extraWaiters != null && extraWaiters.containsKey(extra)) {
            List<IAwait<Object>> awaits = extraWaiters.get(extra);
            if (awaits != null) {
                for (IAwait<Object> await : awaits) {
                    await.onSuccess(value);
                }
                // Clearing after delivery resolves each waiter at most once; a later registration
                // for the same key finds no one to notify.
                awaits.clear();
            }
        }
    }

    @Override
    public ITask<Object> findWithTask(Class<?> clazz, String extra) {
        Map<String, Func0<?>> factoryMap = getFactories(clazz);
        if (factoryMap != null) {
            Func0<?> factory = factoryMap.get(extra);
            if (factory != null) {
                // The captured supplier is invoked when the task body runs, not when findWithTask
                // returns.
                return Tasker.empty().hookMap((value, body) -> {
                    body.onSuccess(factory.call());
                }).toTask();
            }
        }
        // Not registered yet: wait until it is
        return Tasker.empty().hookMap((value, body) -> {
            // The await stays unresolved until register later supplies the same type and extra; if
            // that never happens the task never completes.
            addWaiter(clazz, extra, value, body);
        }).toTask();
    }

    private void addWaiter(Class<?> clazz, String extra, Object value, IAwait<Object> body) {
        // Waiters are keyed by the Class object, so notifyWaiters finds them only when register is
        // given an equal Type.
        Map<String, List<IAwait<Object>>> extraMap = waiters.get(clazz);
        List<IAwait<Object>> container = null;
        if (extraMap == null) {
            extraMap = new HashMap<>();
            waiters.put(clazz, extraMap);
        } else {
            container = extraMap.get(extra);
        }
        if (container == null) {
            container = new ArrayList<>();
            extraMap.put(extra, container);
        }
        container.add(body);
    }

    @Override
    public <T> T find(Class<T> clazz, String extra) {
        Map<String, Func0<?>> factoryMap = getFactories(clazz);
        if (factoryMap != null) {
            Func0<?> factory = factoryMap.get(extra);
            if (factory != null) {
                // The cast is unchecked; a mismatch between the registered value and T shows up
                // only where the caller uses the result.
                return (T) factory.call();
            }
        }
        // An unknown type or extra yields null rather than an exception.
        return null;
    }

    @Override
    public Object find(Type clazz, String extra) {
        Map<String, Func0<?>> factoryMap = getFactories(clazz);
        if (factoryMap != null) {
            Func0<?> factory = factoryMap.get(extra);
            if (factory != null) {
                return factory.call();
            }
        }
        return null;
    }

    private Map<String, Func0<?>> getFactories(Type clazz) {
        if (factories.containsKey(clazz)) {
            return factories.get(clazz);
        }
        return null;
    }

    @Override
    public List<String> getExtras(Type clazz) {
        // Returns a fresh list of the extras registered for the type, empty when there are none;
        // order follows HashMap iteration.
        List<String> vals = new ArrayList<>();
        if (factories.containsKey(clazz)) {
            Map<String, Func0<?>> factories = this.factories.get(clazz);
            if (factories != null) {
                vals.addAll(factories.keySet());
            }
        }
        return vals;
    }

    @Override
    public <T> Map<String, Func0<T>> from(Class<T> clazz) {
        Map<String, Func0<T>> funcMap = new HashMap<>();
        Map<String, Func0<?>> factoryMap = getFactories(clazz);
        if (factoryMap != null) {
            for (Map.Entry<String, Func0<?>> entry : factoryMap.entrySet()) {
                // Suppliers are recast without being called, so the returned map is a snapshot of
                // the keys whose suppliers still return the registered instances.
                funcMap.put(entry.getKey(), (Func0<T>) entry.getValue());
            }
        }
        return funcMap;
    }

}
