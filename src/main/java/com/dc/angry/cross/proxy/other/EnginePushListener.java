/*
 * Push listener proxy that relays connect, disconnect and respond events to the engine object
 * under the same method names.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.cross.proxy.BaseEngineProxy;

public class EnginePushListener extends BaseEngineProxy implements IPushService.IPushListener {

    @Override
    public void onConnect() {
        invoke("onConnect");
    }

    @Override
    public void onDisconnect() {
        invoke("onDisconnect");
    }

    @Override
    public void onRespond(String url) {
        // The url is tagged with a fixed String type, so this proxy never reads currentType.
        invoke("onRespond", new IDataConverter.ToEngineData(IType.from(String.class), url));
    }

}
