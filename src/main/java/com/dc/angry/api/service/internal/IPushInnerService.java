/*
 * Declares connecting push from cached state and handling one gateway protobuf message response.
 */
package com.dc.angry.api.service.internal;

import com.dianchu.chaosgateway.MessageProtos;

public interface IPushInnerService {

    void connectPushWithCache();

    void handlePushRespond(MessageProtos.Message message);
}
