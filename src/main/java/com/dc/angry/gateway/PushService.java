package com.dc.angry.gateway;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.gateway.IDataProcessor;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dianchu.chaosgateway.MessageProtos;

import java.nio.charset.StandardCharsets;

/**
 * Push over the gateway link: the server's one-way frames reach the engine's listener. The
 * config and listener of the last connectPush are kept, so a wakeup can connect again from them;
 * disconnectPush forgets both.
 */
@ServiceProviders({ @ServiceProvider(IPushService.class), @ServiceProvider(IPushInnerService.class) })
public class PushService implements IPushService, IPushInnerService {

    @FindService
    IGatewayInnerService gatewayInnerService;

    private JSONObject config;
    private IPushListener listener;

    @Override
    public void connectPush(JSONObject config, IPushListener listener) {
        this.config = config;
        this.listener = listener;
        // Also called on a reconnect from connectPushWithCache. A null listener throws here, after
        // both fields were replaced.
        listener.onConnect();
    }

    @Override
    public void connectPushWithCache() {
        // Nothing was kept before the first connectPush or after disconnectPush.
        if (listener == null) return;
        connectPush(config, listener);
    }

    @Override
    public void handlePushRespond(MessageProtos.Message message) {
        // Read once, so a disconnectPush during handling cannot null it mid-call.
        IPushListener current = listener;
        if (current == null) return;
        byte[] data = message.getBody().toByteArray();
        // Undone in the reverse order of sending: decrypt, then decompress; an empty body is
        // passed on as it is, like a response body.
        if (data.length > 0) {
            IDataProcessor processor = gatewayInnerService.getDefaultDataProcessor();
            data = processor.decrypt(message.getDatahandle(), data);
            data = processor.decompress(message.getCompress(), data);
        }
        // The processed body is decoded as UTF-8 text.
        current.onRespond(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void disconnectPush() {
        // Fields are cleared before onDisconnect, so a connectPushWithCache from inside it does
        // nothing.
        IPushListener current = listener;
        config = null;
        listener = null;
        if (current != null) current.onDisconnect();
    }
}
