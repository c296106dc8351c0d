/*
 * Engine-side Action3 that forwards call as "call" with three tagged arguments.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAction3<T, T1, T2> extends BaseEngineProxy implements Action3<T, T1, T2> {

    @Override
    public void call(T arg0, T1 arg1, T2 arg2) {
        // Argument i is paired with getGenericTypes()[i], so currentType must hold at least three
        // generic types or the array access throws.
        invoke("call", new IDataConverter.ToEngineData(currentType.getGenericTypes()[0], arg0)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[1], arg1)
                , new IDataConverter.ToEngineData(currentType.getGenericTypes()[2], arg2));
    }

}
