/*
 * Awaiter proxy that relays a task's subscribe, success and error callbacks to an engine object by
 * method name.
 */
package com.dc.angry.cross.proxy.task;

import android.support.annotation.NonNull;

import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAwait<T> extends BaseEngineProxy implements IAwait<T> {

    @Override
    public void onSuccess(T t) {
        // Only the success value depends on currentType, taking its first generic type. The error
        // and the disposable are tagged with fixed classes.
        invoke("onSuccess", new IDataConverter.ToEngineData(currentType.getGenericTypes()[0], t));
    }

    @Override
    public void onError(Throwable error) {
        invoke("onError", new IDataConverter.ToEngineData(Throwable.class, error));
    }

    @Override
    public void onSubscribe(@NonNull IDisposable d) {
        invoke("onSubscribe", new IDataConverter.ToEngineData(IDisposable.class, d));
    }

}
