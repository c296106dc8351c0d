/*
 * Engine-side Action1: call(arg) forwards "call" with the argument tagged by generic type 0 of
 * currentType, which must be set first.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAction1<T> extends BaseEngineProxy implements Action1<T> {

    @Override
    public void call(T arg) {
        invoke("call", new IDataConverter.ToEngineData(currentType.getGenericTypes()[0], arg));
    }

}
