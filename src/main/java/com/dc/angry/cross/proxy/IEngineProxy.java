/*
 * Two setters a proxy needs before use: its call invoker and its generic type.
 */
package com.dc.angry.cross.proxy;

import com.dc.angry.cross.processor.api.IEngineInvoker;
import com.dc.angry.cross.processor.api.IType;

public interface IEngineProxy {

    void setEngineInvoker(IEngineInvoker engineInvoker);

    void setCurrentType(IType type);

}
