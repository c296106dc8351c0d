/*
 * Lets an engine call methods on Java objects it holds by numeric reference. invoke looks up the
 * stored object and type, finds the method by name in the type metadata, converts the string
 * arguments to typed values, and calls the method by reflection between optional interceptor
 * hooks. The result is then converted back to a string. ProcessorDelegate.instance is the shared
 * state: it holds the reference table and does the conversions, and onStart arranges for it to be
 * released when the Android lifecycle reports OnDestroy.
 */
package com.dc.angry.cross;

import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.platform.IEnginePlatform;
import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ICrossService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.cross.ano.ReturnReference;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IDataConverter.ToEngineData;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.cross.processor.bean.TypeMetadataManager;
import com.dc.angry.cross.processor.impl.ProcessorDelegate;
import com.dc.angry.utils.common.TypeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

@ServiceProvider(ICrossService.class)
class CrossServiceImpl implements ICrossService {

    /**
     * Set by the generated provider before onStart runs, and onStart dereferences it.
     */
    @FindService
    IAndroidService mAndroidService;

    @Override
    public String invoke(long ref, String invokeName, String[] params) throws Throwable {
        ToEngineData toEngineData = ProcessorDelegate.instance.get(ref);

        // The method is chosen by name on the raw class alone, so the held type's generic
        // arguments do not affect which method is found; they matter only when parameter and
        // return types are resolved in _invoke.
        Method method = TypeMetadataManager.Instance.getTypeMetadata(toEngineData.type.getRawType()).getMethod(invokeName);
        return _invoke(toEngineData, method, params);
    }

    /**
     * Called through the provider's onStartAction, which releases every held reference when the
     * host is destroyed.
     */
    void onStart() {
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnDestroy, t -> ProcessorDelegate.instance.release());
    }

    @Override
    public void unRef(long ref) {
        ProcessorDelegate.instance.unRef(ref);
    }

    private String _invoke(ToEngineData objData, Method method, String[] params) throws Throwable {
        IType[] types = getMethodITypes(objData, method);
        final Object[] methodParams = new Object[types.length];
        // Stops at the shorter of the declared parameters and the engine strings: with three
        // parameters and two strings the third argument stays null, and extra strings are ignored.
        for (int i = 0; i < types.length && i <= params.length - 1; i++) {
            methodParams[i] = ProcessorDelegate.instance.toValue(types[i], params[i]);
        }

        IInvokeHandler.InvokeContext invokeContext = new IInvokeHandler.InvokeContext(method, objData.obj, methodParams);
        // Lets interceptors reach the same converter and reference table used here.
        invokeContext.delegateObject = ProcessorDelegate.instance;
        if (interceptHelper != null) {
            interceptHelper.handleInfoBeforeInvoke(invokeContext);
        }
        try {
            // Reads target and arguments back from the context, so the before-hook can replace
            // either one.
            invokeContext.returnValue = method.invoke(invokeContext.object, invokeContext.params);
        } catch (InvocationTargetException e) {
            // The exception is stored instead of thrown, so the after-hook still runs and may
            // inspect, replace or clear it.
            invokeContext.exception = e.getTargetException() != null ? e.getTargetException() : e;
        }
        if (interceptHelper != null) {
            interceptHelper.handleInfoAfterInvoke(invokeContext);
        }

        if (invokeContext.exception != null) {
            throw invokeContext.exception;
        }

        if (method.getReturnType().equals(void.class))
            return null;


        //如果是this则针对method泛化信息
        IType returnType = IType.from(method.getGenericReturnType(), objData.type);
        // The return type is resolved against the object's own type, so a method returning T on a
        // Box<String> is converted as String.
        ToEngineData toEngineData = new ToEngineData(returnType, invokeContext.returnValue);

        // A ReturnReference with a non-empty value replaces the declared return type with a class
        // computed from the call's arguments, and forces AUTO passing; INativePreset.findService
        // uses this so its Object result is converted as the requested service type.
        ReturnReference returnReference = method.getAnnotation(ReturnReference.class);
        if (returnReference != null) {
            if (!"".equals(returnReference.value())) {
                toEngineData.type = IType.from(ReturnReference.Helper.resolveClass(returnReference, invokeContext.params));
                toEngineData.passType = IDataConverter.PassType.AUTO;
            }
            return ProcessorDelegate.instance.toString(toEngineData);
        } else {
            return ProcessorDelegate.instance.toString(toEngineData);
        }
    }

    /**
     * Resolves each generic parameter type against the held object's type, in declaration order,
     * to match the params array.
     */
    private IType[] getMethodITypes(ToEngineData objData, Method method) {
        Type[] types = method.getGenericParameterTypes();
        IType[] paramTypes = new IType[types.length];
        for (int i = 0; i < types.length; i++) {
            paramTypes[i] = IType.from(types[i], objData.type);
        }
        return paramTypes;
    }

    /**
     * Optional hook found under "helper/invoker", and may be null.
     */
    @FindService
    IInvokerInterceptHelper interceptHelper;

    @Override
    public void setEngine(IEnginePlatform enginePlatform) {
        ProcessorDelegate.instance.setEngine(enginePlatform);
    }

    @Override
    public String getObjNameByRef(long ref) {
        // Returns an empty string when the reference is unknown or holds null, and otherwise the
        // type name of the held object's runtime class.
        ToEngineData toEngineData = ProcessorDelegate.instance.get(ref);
        if (toEngineData == null || toEngineData.obj == null) {
            return "";
        } else {
            return TypeUtil.getTypeName(toEngineData.obj.getClass());
        }
    }
}
