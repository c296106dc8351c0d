/*
 * Engine-side Action0: call() forwards a no-argument "call" to the referenced engine object.
 */
package com.dc.angry.cross.proxy.action;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EngineAction0 extends BaseEngineProxy implements Action0 {

    @Override
    public void call() {
        invoke("call");
    }

}
