/*
 * Exposes one static instance that combines data conversion, engine invocation and reference
 * tracking, forwarding each to its default implementation. DefaultConverter and
 * DefaultEngineInvoker reach the other parts back through this instance. The three parts are
 * created in the constructor and never replaced.
 */
package com.dc.angry.cross.processor.impl;

import com.dc.angry.api.aop.ano.BaseMonitor;
import com.dc.angry.api.interfaces.platform.IEnginePlatform;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IEngineInvoker;
import com.dc.angry.cross.processor.api.IReferenceManager;
import com.dc.angry.cross.processor.api.IType;

/**
 * 将数据转换、引擎调用与引用管理委托给各自的默认实现
 */
public final class ProcessorDelegate implements IDataConverter, IEngineInvoker, IReferenceManager{

    /**
     * Built eagerly at class load. None of the three constructors reads instance, so creation
     * never sees it half-built.
     */
    public static ProcessorDelegate instance = new ProcessorDelegate();


    private IDataConverter converter;

    @BaseMonitor
    private IReferenceManager referenceManager;

    private IEngineInvoker engineInvoker;

    private ProcessorDelegate() {
        this.converter = new DefaultConverter();
        this.referenceManager = new DefaultReferenceManager();
        this.engineInvoker = new DefaultEngineInvoker();
    }

    @Override
    public String toString(ToEngineData data) {
        return this.converter.toString(data);
    }

    @Override
    public Object toValue(IType type, String obj) {
        return this.converter.toValue(type, obj);
    }

    @Override
    public void invoke(long ref, String methodName, ToEngineData... args) {
        this.engineInvoker.invoke(ref, methodName, args);
    }

    /**
     * release(long) only reaches the engine invoker, which logs; release() below clears the whole
     * native reference table.
     */
    @Override
    public void release(long ref) {
        this.engineInvoker.release(ref);
    }

    @Override
    public void setEngine(IEnginePlatform platform) {
        this.engineInvoker.setEngine(platform);
    }

    @Override
    public long ref(IType type, Object obj) {
        return this.referenceManager.ref(type, obj);
    }

    @Override
    public void unRef(long ref) {
        this.referenceManager.unRef(ref);
    }

    /**
     * Returns null for an id that is not in the table.
     */
    @Override
    public ToEngineData get(long ref) {
        return this.referenceManager.get(ref);
    }

    @Override
    public void release() {
        this.referenceManager.release();
    }
}
