/*
 * Service at path helper/invoker with two hooks that take an invocation context, one before the
 * invoke and one after.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.apt.ano.ServiceDefine;

@ServiceDefine(path = "helper/invoker")
public interface IInvokerInterceptHelper {
    void handleInfoBeforeInvoke(IInvokeHandler.InvokeContext invokeContext);
    void handleInfoAfterInvoke(IInvokeHandler.InvokeContext invokeContext);
}
