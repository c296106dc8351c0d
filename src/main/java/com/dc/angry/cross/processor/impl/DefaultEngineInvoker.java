/*
 * Forwards a method call on an engine-side object to the platform, after converting each argument
 * to a string through ProcessorDelegate.
 */
package com.dc.angry.cross.processor.impl;

import com.dc.angry.api.interfaces.platform.IEnginePlatform;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IEngineInvoker;
import com.dc.angry.utils.log.Agl;

public class DefaultEngineInvoker implements IEngineInvoker {

    private IEnginePlatform platform;

    /**
     * setEngine must run first; until then platform is null and invoke throws
     * NullPointerException. The payload array keeps the arguments in their original order.
     */
    @Override
    public void invoke(long ref, String methodName, IDataConverter.ToEngineData... args) {
        String[] payloads = new String[args.length];
        for (int i = 0; i < args.length; i ++) {
            IDataConverter.ToEngineData arg = args[i];
            payloads[i] = ProcessorDelegate.instance.toString(arg);
        }

        this.platform.invoke(ref, methodName, payloads);
    }

    @Override
    public void release(long ref) {
        // Only logs the id; no platform call is made.
        Agl.d("[CROSS_MANAGER] 解除对引擎对象引用: " + ref);
    }

    @Override
    public void setEngine(IEnginePlatform platform) {
        this.platform = platform;
    }
}
