/*
 * Engine-side Action5 that relays call with five arguments to the referenced engine object under
 * the method name "call".
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action5;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAction5<T0, T1, T2, T3, T4> extends BaseEngineProxy implements Action5<T0, T1, T2, T3, T4> {

    @Override
    public void call(T0 arg0, T1 arg1, T2 arg2, T3 arg3, T4 arg4) {
        // Each argument travels with its generic type from currentType, read by index 0 to 4.
        // setCurrentType must therefore have run with a five-parameter type before call.
        invoke("call", new IDataConverter.ToEngineData(currentType.getGenericTypes()[0], arg0)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[1], arg1)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[2], arg2)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[3], arg3)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[4], arg4));
    }

}
