/*
 * Engine-side Action2: call forwards "call" with two arguments. Each argument is tagged by the
 * generic type at its own index in currentType, so currentType must be set and carry at least two.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAction2<T, T1> extends BaseEngineProxy implements Action2<T, T1> {

    @Override
    public void call(T arg0, T1 arg1) {
        invoke("call", new IDataConverter.ToEngineData(currentType.getGenericTypes()[0], arg0)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[1], arg1));
    }

}
