/*
 * Calls a named method on an engine-side object by reference, and releases such references.
 */
package com.dc.angry.cross.processor.api;

import com.dc.angry.api.interfaces.platform.IEnginePlatform;

public interface IEngineInvoker {

    void invoke(long ref, String method, IDataConverter.ToEngineData... data);

    void release(long ref);

    void setEngine(IEnginePlatform enginePlatform);
}
