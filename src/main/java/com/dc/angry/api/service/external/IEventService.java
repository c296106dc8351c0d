/*
 * Contract for sending a named event with a JSON payload; the constants are the event type strings
 * for role events.
 */
package com.dc.angry.api.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.base.apt.ano.EngineApi;

@EngineApi(nameUsing = "EventService")
public interface IEventService {
    String ROLE_CREATE_EVENT = "roleCreate";
    String ROLE_LOGIN_EVENT = "roleLogin";
    String ROLE_LEVEL_UP_EVENT = "roleLevelUp";
    String ROLE_VIP_UP_EVENT = "roleviplvup";

    void sendEvent(String eventType, JSONObject dataObj);
}
