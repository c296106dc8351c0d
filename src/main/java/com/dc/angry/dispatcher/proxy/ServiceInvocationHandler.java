package com.dc.angry.dispatcher.proxy;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands behind every service interface that ServiceHolder registers, and runs the method's @Aop
 * handlers around each call to the target.
 */
public class ServiceInvocationHandler implements InvocationHandler {

    /**
     * One handler per class name, shared by all services. A name whose class does not exist is
     * kept as null, so it is looked up only once.
     */
    private static final Map<String, IInvokeHandler> handlers = new HashMap<>();

    private final Object target;

    public ServiceInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString go straight to the target.
        if (method.getDeclaringClass() == Object.class) {
            try {
                // args is null for methods without parameters, which Method.invoke accepts.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapped, so callers see the target's own exception, not the reflection
                // wrapper.
                throw e.getTargetException();
            }
        }

        IInvokeHandler.InvokeContext context = new IInvokeHandler.InvokeContext(method, target, args);

        // Parallel lists: the annotation at index i belongs to the handler at index i.
        List<Aop> aops = new ArrayList<>();
        List<IInvokeHandler> aopHandlers = new ArrayList<>();
        // Annotations whose handler class does not exist are dropped here, before any handler
        // runs.
        for (Aop aop : context.val.aopAnnotations) {
            IInvokeHandler handler = getHandler(aop.useString());
            if (handler != null) {
                aops.add(aop);
                aopHandlers.add(handler);
            }
        }

        // Every handleBefore runs; any one returning true keeps the target from being called.
        boolean vetoed = false;
        for (int i = 0; i < aops.size(); i++) {
            // Each handler sees its own annotation in interceptor while it runs.
            context.interceptor = aops.get(i);
            if (aopHandlers.get(i).handleBefore(aops.get(i), context)) {
                vetoed = true;
            }
        }

        if (!vetoed) {
            try {
                // Passes context.params, not args, so the target gets what the handlers left
                // there.
                context.returnValue = method.invoke(target, context.params);
            } catch (InvocationTargetException e) {
                // Caught instead of thrown, so every handleAfter still runs.
                context.exception = e.getTargetException();
            }
        }

        // Runs for every handler in handleBefore order, also after a veto or a throwing target.
        for (int i = 0; i < aops.size(); i++) {
            context.interceptor = aops.get(i);
            aopHandlers.get(i).handleAfter(aops.get(i), context);
        }

        // A handler may have set, replaced or cleared the exception or the return value.
        if (context.exception != null) {
            throw context.exception;
        }
        return context.returnValue;
    }

    /**
     * One cache for all proxies under one lock. Other reflection failures propagate uncached, so
     * the next call retries them.
     */
    private static synchronized IInvokeHandler getHandler(String className) throws ReflectiveOperationException {
        if (handlers.containsKey(className)) {
            return handlers.get(className);
        }
        IInvokeHandler handler;
        try {
            // A class that is not an IInvokeHandler throws ClassCastException here, which is not
            // cached.
            handler = (IInvokeHandler) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            handler = null;
        }
        handlers.put(className, handler);
        return handler;
    }
}
