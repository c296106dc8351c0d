package com.dc.angry.cross.proxy;

import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IEngineInvoker;
import com.dc.angry.cross.processor.api.IType;

public abstract class BaseEngineProxy implements IEngineProxy {

    public long __ref = -1;
    //引用某端对象
    public String __platform;
    private IEngineInvoker engineInvoker;
    protected IType currentType;

    protected void invoke(String method, IDataConverter.ToEngineData... args) {
        // Every forwarded call is addressed by __ref, so setEngineInvoker must run before the
        // first invoke.
        engineInvoker.invoke(__ref, method, args);
    }

    @Override
    public void setEngineInvoker(IEngineInvoker engineInvoker) {
        this.engineInvoker = engineInvoker;
    }

    @Override
    public void setCurrentType(IType type) {
        this.currentType = type;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        engineInvoker.release(__ref);
    }

}
